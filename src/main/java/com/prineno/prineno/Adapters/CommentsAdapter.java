/*
 * Backs a RecyclerView of comments that loads more as the user scrolls. A null entry in the list
 * is drawn as a loading row, and any other entry as a comment with a preview of its first reply
 * and a link to all replies. Binding the last position asks the load-more listener for data.
 * isLoading then stays set until the caller calls notifyDataChanged, and
 * setMoreDataAvailable(false) stops further requests. Tapping a comment, its reply label or the
 * all-replies link opens the reply dialog for that comment, which needs the Context to be an
 * AppCompatActivity.
 */
package com.prineno.prineno.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prineno.prineno.Fragments.FragmentCommentReply;
import com.prineno.prineno.Models.SocialRelated;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.OnLoadMoreListener;
import com.prineno.prineno.Utilities.Utils;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the null placeholder rows; every other type comes from the comment itself and
     * gets the comment layout.
     */
    public final int TYPE_LOAD = -1;

    private Context context;
    private List<SocialRelated.Comment> commentList;

    private OnLoadMoreListener loadMoreListener;
    /**
     * isLoading blocks repeat requests while one is pending. isMoreDataAvailable turns paging off
     * until it is set true again.
     */
    private boolean isLoading = false, isMoreDataAvailable = true;

    /**
     * Use this instead of a bare notifyDataSetChanged after appending a page, because it also
     * clears isLoading so the next scroll to the end can load again.
     */
    public void notifyDataChanged(){
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) { isMoreDataAvailable = moreDataAvailable; }
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) { this.loadMoreListener = loadMoreListener; }


    public CommentsAdapter(Context context, List<SocialRelated.Comment> values) {
        this.context = context;
        // Held by reference, so items the caller adds to its own list appear here after a notify
        // call.
        this.commentList = values;
    }


    @Override @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Any type other than TYPE_LOAD, whatever value getCommentType returns, uses the comment
        // layout.
        if (viewType != TYPE_LOAD) {
            return new CommentsVH(inflater.inflate(R.layout.section_comment, parent, false));
        }
        return new LoadingViewHolder(inflater.inflate(R.layout.section_loading, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        //load more data if needed
        if (position >= getItemCount() - 1 && isMoreDataAvailable && !isLoading && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        // Loading rows show only their layout and have nothing to bind.
        if (getItemViewType(position)!= TYPE_LOAD) {
            bindComment((CommentsVH) holder, position);
        }

    }



    private void bindComment(final CommentsVH holder, final int position) {

        // A comment without a user shows no commenter name.
        try{holder.tv_commenter.setText(WordUtils.capitalize(commentList.get(position).getUser().getFirstName()));}catch (Exception e){holder.tv_commenter.setText("");}
        holder.tv_comment.setText(commentList.get(position).getBody());

        // Without a picture URL, the avatar falls back by user type: the traveler avatar for
        // "traveler", the blogger avatar for any other identifier. With no user or type, the image
        // is left as it was.
        try {
            Picasso.with(context).load(commentList.get(position).getUser().getProfilePictureSmall().getUrl())
                    .resize(100, 100).into(holder.iv_commenter);
        } catch (Exception e) {
            try {
                if (commentList.get(position).getUser().getUserType().getIdentifier().equals("traveler"))
                    holder.iv_commenter.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_traveler2x));
                else
                    holder.iv_commenter.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_blogger2x));
            } catch (Exception ignored) {}
        }

        // The whole row and the reply label both open the same reply dialog, with this comment and
        // the position it was bound at.
        holder.lo_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentCommentReply fragmentCommentReply = new FragmentCommentReply();
                fragmentCommentReply.setParentComment(commentList.get(position));
                fragmentCommentReply.setCommentPosition(position);
                fragmentCommentReply.show(((AppCompatActivity)context).getSupportFragmentManager(), "FRAGMENT_COMMENT_REPLY");
            }
        });

        // Date in the short format, unlike the full date used in the chat list.
        holder.tv_comment_date.setText(Utils.convertDateShort(commentList.get(position).getCreatedAt()));

        holder.tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentCommentReply fragmentCommentReply = new FragmentCommentReply();
                fragmentCommentReply.setParentComment(commentList.get(position));
                fragmentCommentReply.setCommentPosition(position);
                fragmentCommentReply.show(((AppCompatActivity)context).getSupportFragmentManager(), "FRAGMENT_COMMENT_REPLY");
            }
        });

        try {
            // The child count arrives as a string. A null or non-numeric value, or a count with no
            // child comments, throws, and both reply sections are hidden.
            if (Integer.parseInt(commentList.get(position).getChildCommentsLength()) > 0) {
                holder.lo_reply.setVisibility(View.VISIBLE);
                // Only the first child comment is shown, as a preview.
                holder.tv_reply_text.setText(commentList.get(position).getChildComments().get(0).getBody());
                holder.tv_reply_date.setText(Utils.convertDateShort(commentList.get(position).getChildComments().get(0).getCreatedAt()));
                holder.tv_reply_user.setText(WordUtils.capitalize(commentList.get(position).getChildComments().get(0).getUser().getFirstName()));

                holder.tv_reply_text.setText(commentList.get(position).getChildComments().get(0).getBody());
                try {
                    // Same fallback as the commenter avatar: the avatar is picked by the replier's
                    // user type when the picture load throws.
                    Picasso.with(context).load(commentList.get(position).getChildComments().get(0).getUser().getProfilePictureSmall().getUrl()).resize(100,100).centerCrop().into(holder.iv_reply);
                }catch (Exception e){
                    try {
                        if (commentList.get(position).getChildComments().get(0).getUser().getUserType().getIdentifier().equals("traveler"))
                            holder.iv_reply.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_traveler2x));
                        else holder.iv_reply.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_blogger2x));
                    }catch (Exception ignored){}
                }

                // Example: a child count of "3" shows the first reply and the all-replies link;
                // "1" shows the reply but hides the link.
                if (Integer.parseInt(commentList.get(position).getChildCommentsLength()) > 1) {
                    holder.lo_all_replies.setVisibility(View.VISIBLE);
                    holder.lo_all_replies.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentCommentReply fragmentCommentReply = new FragmentCommentReply();
                            fragmentCommentReply.setParentComment(commentList.get(position));
                            fragmentCommentReply.setCommentPosition(position);
                            fragmentCommentReply.show(((AppCompatActivity)context).getSupportFragmentManager(), "FRAGMENT_COMMENT_REPLY");
                        }
                    });
                } else {
                    holder.lo_all_replies.setVisibility(View.GONE);
                }
            } else {
                holder.lo_reply.setVisibility(View.GONE);
                holder.lo_all_replies.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            holder.lo_reply.setVisibility(View.GONE);
            holder.lo_all_replies.setVisibility(View.GONE);
        }
    }



    public int getItemViewType(int position) {
        // A null entry is the loading placeholder. Otherwise the comment's own type is used, so a
        // comment must not return -1 or it is treated as a loading row.
        return (commentList.get(position) == null)? TYPE_LOAD : commentList.get(position).getCommentType();
    }

    @Override
    public int getItemCount() {
        // Includes any null loading entry, so the loading row counts as the last position for the
        // load-more check.
        return commentList.size();
    }



    /**
     * Views of one comment row, looked up once when the row is inflated.
     */
    class CommentsVH extends RecyclerView.ViewHolder {
        SelectableRoundedImageView iv_commenter;
        TextView tv_commenter;
        TextView tv_comment;
        TextView tv_comment_date;
        TextView tv_reply;
        RelativeLayout lo_reply;
        SelectableRoundedImageView iv_reply;
        TextView tv_reply_text;
        TextView tv_reply_date;
        TextView tv_reply_user;
        LinearLayout lo_all_replies;
        TextView tv_all_replies;
        TextView tv_comment_replies_number;
        LinearLayout lo_container;

        public CommentsVH(View itemView) {
            super(itemView);
            iv_commenter = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_commenter);
            tv_commenter = (TextView) itemView.findViewById(R.id.tv_commenter);
            tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
            tv_comment_date = (TextView) itemView.findViewById(R.id.tv_comment_date);
            tv_reply = (TextView) itemView.findViewById(R.id.tv_reply);
            lo_reply = (RelativeLayout) itemView.findViewById(R.id.lo_reply);
            iv_reply = (SelectableRoundedImageView) itemView.findViewById(R.id.iv_reply);
            tv_reply_text = (TextView) itemView.findViewById(R.id.tv_reply_text);
            tv_reply_date = (TextView) itemView.findViewById(R.id.tv_reply_date);
            tv_reply_user = (TextView) itemView.findViewById(R.id.tv_reply_user);
            lo_all_replies = (LinearLayout) itemView.findViewById(R.id.lo_all_replies);
            tv_all_replies = (TextView) itemView.findViewById(R.id.tv_all_replies);
            lo_container = (LinearLayout) itemView.findViewById(R.id.lo_container);
        }
    }


}
