/*
 * Backs a ListView for a comment thread and picks a layout from each comment's type. Type 1 gets
 * the reply layout with a date, and type 2 the parent layout with a reply count. Both layouts
 * share the commenter avatar, name and body, which getView fills before the type-specific step.
 * Views are built only when ListView has no recycled view of the same type to reuse.
 */
package com.prineno.prineno.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prineno.prineno.Models.SocialRelated;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class CommentsRepliesAdapter extends BaseAdapter {


    private Context context;
    private List<SocialRelated.Comment> commentList;
    private LayoutInflater inflater;

    /**
     * ListView recycles views by type and needs every getItemViewType result to fall between 0 and
     * this count minus 1, so comment types must stay within 0 to 2.
     */
    private final int VIEW_COUNT = 3;

    public CommentsRepliesAdapter(Context context, List<SocialRelated.Comment> commentList){
        this.context = context;
        this.commentList = commentList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Also replaces the Context used for Picasso and string lookups.
     */
    public void updateAdapter(Context context, List<SocialRelated.Comment> commentList){
        this.context = context;
        this.commentList = commentList;
        notifyDataSetChanged();
    }



    @Override
    public int getViewTypeCount() {
        return VIEW_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return commentList.get(position).getCommentType();
    }


    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            // Only types 1 and 2 inflate a layout, so every comment here must have one of them;
            // with any other type, convertView is still null at the lookups below.
            switch (getItemViewType(position)) {
                case 1:
                    convertView = inflater.inflate(R.layout.section_comment_reply, parent, false);
                    castCommentSection(convertView, holder);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.section_comment_parent, parent, false);
                    castParentCommentSection(convertView, holder);
                    break;
            }

            // Views found in both layouts are looked up once, after the switch.
            holder.iv_commenter = (SelectableRoundedImageView) convertView.findViewById(R.id.iv_commenter);
            holder.tv_commenter = (TextView) convertView.findViewById(R.id.tv_commenter);
            holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Unlike the picture, the name is not guarded, so each comment here must have a user.
        holder.tv_commenter.setText(WordUtils.capitalize(commentList.get(position).getUser().getFirstName()));
        holder.tv_comment.setText(commentList.get(position).getBody());

        // A failed picture load is ignored and leaves the avatar unchanged.
        try{Picasso.with(context).load(commentList.get(position).getUser().getProfilePictureSmall().getUrl()).into(holder.iv_commenter);}catch(Exception ignored){}

        switch (getItemViewType(position)){
            case 1:
                fillCommentSection(position, holder);
                break;
            case 2:
                fillParentCommentSection(position, holder);
                break;
        }

        return convertView;
    }

    private void fillParentCommentSection(int position, ViewHolder holder) {
        // Example: a child count of "4" shows as "4" followed by a space and the replies string.
        holder.tv_comment_replies_number.setText(commentList.get(position).getChildCommentsLength() + " " + context.getString(R.string.replies));
    }

    private void fillCommentSection(int position, ViewHolder holder) {
        holder.tv_comment_date.setText(Utils.convertDateShort(commentList.get(position).getCreatedAt()));
    }


    private void castParentCommentSection(View convertView, ViewHolder holder) {
        holder.tv_comment_replies_number = (TextView) convertView.findViewById(R.id.tv_comment_replies_number);
    }

    private void castCommentSection(View convertView, ViewHolder holder) {
        holder.tv_comment_date = (TextView) convertView.findViewById(R.id.tv_comment_date);
    }


    /**
     * Fields that belong to one layout stay null for rows of the other type; getView reaches them
     * only through the fill method for that type.
     */
    public class ViewHolder{
        SelectableRoundedImageView iv_commenter;
        TextView tv_comment;
        TextView tv_comment_date;
        TextView tv_commenter;
        TextView tv_comment_replies_number;
    }
}
