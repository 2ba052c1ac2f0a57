/*
 * Shows one comment and its replies in a full-screen dialog, loads more replies from the server as
 * the list is scrolled to its end, and posts new replies. The caller must set the parent comment
 * and its position before the view is created, because onViewCreated puts the parent at row 0 of a
 * shared list and requests the first page right away. Both fetch paths add their results to that
 * list, mark every row after the first as a reply, and advance the offset. Posting adds the new
 * reply, raises the parent's reply count, and sends the updated parent back to the open
 * FragmentComments at the stored position.
 */
package com.prineno.prineno.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.prineno.prineno.Adapters.CommentsRepliesAdapter;
import com.prineno.prineno.Connection.Parsers;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.SocialRelated;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for posting a child comment
 */
public class FragmentCommentReply extends DialogFragment implements AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Row 0 always holds the parent comment and every later row holds a reply. The list is handed
     * to the adapter, so changes here show up after a notify.
     */
    private List<SocialRelated.Comment> globalCommentsList = new ArrayList<>();
    private EditText et_comment;
    private Context context;
    private CommentsRepliesAdapter adapter;
    private ListView lv_comments;
    private SocialRelated.Comment parentComment;
    /**
     * Skip is the number of replies already fetched or posted here, and is sent as the server offset. Rpp is the
     * page size. commentPosition is the parent's index in the FragmentComments list.
     */
    private int Skip = 0, Rpp = 10, commentPosition;
    /**
     * Log tag used only for the offset log in the first fetch.
     */
    private String TAG = "Comments reply fragment";

    /**
     * loadingMore stops a second request from starting while one is in flight. moreItems starts
     * false and turns true only after a non-empty page, so scrolling fetches nothing until the
     * first page has returned replies.
     */
    private boolean loadingMore, moreItems = false;
    private View footer;

    /**
     * The dialog window exists by onStart, so the animation style and the full-screen size are
     * applied to it here.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.FragmentTransactionAnimation;
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CommentDialogStyle);

    }

    /**
     * The stored context is used for the adapter, the footer, web calls and toasts. Later it is
     * cast to AppCompatActivity to look up FragmentComments.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments_replies, container, false);

        // Loading row that is added as a list footer while a request runs and removed in each
        // response callback.
        footer = LayoutInflater.from(context).inflate(R.layout.section_loading, null);

        lv_comments = (ListView) view.findViewById(R.id.lv_comments);
        lv_comments.setOnScrollListener(this);
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        View iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        View bt_post_comment = view.findViewById(R.id.bt_post_comment);
        bt_post_comment.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The parent comment must already be set. Otherwise getParentComment() returns null and
        // the first dereference in getChildrenComments throws.
        getChildrenComments();

    }

    /**
     * Method for loading the parent comment and his child comments, if any.
     */
    private void getChildrenComments() {
        // Type 2 marks the parent row, while replies get type 1 in the callbacks. It is inserted
        // at index 0 so that subList(1, …) in postChildComment yields only replies.
        final SocialRelated.Comment parentComment = getParentComment();
        parentComment.setCommentType(2);
        globalCommentsList.add(0, parentComment);

        // The footer shows while the first page is loading and is removed when the response
        // arrives, whether or not it holds replies.
        lv_comments.addFooterView(footer);

        adapter = new CommentsRepliesAdapter(context, globalCommentsList);
        lv_comments.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        // A parent type of "trip" selects the trip child-comment path, and any other value selects
        // the moment one. Skip is 0 here on a fresh fragment, so this fetches the first page.
        WebServices.getTripChildrenComments(context, getParentComment().getParentObjectId(), getParentComment().getId(),
                Skip, Rpp, parentComment.getParentType(), (parentComment.getParentType().equals("trip") ? "/common/tripchildcomment" : "/common/momentchildcomment"),
                new WebServices.ReturnCommentList() {
                    @Override
                    public void onReturnCommentListener(List<SocialRelated.Comment> list) {

                        loadingMore = false;
                        lv_comments.removeFooterView(footer);

                        // An empty page sets moreItems to false, which keeps onScroll from ever
                        // requesting another page.
                        if (list.size() > 0) {
                            moreItems = true;
                            globalCommentsList.addAll(list);

                            // Starts at 1 so the parent at row 0 keeps type 2 while every reply,
                            // old and new, is set to type 1.
                            for (int i = 1; i < globalCommentsList.size(); i++){
                                globalCommentsList.get(i).setCommentType(1);
                            }

                            adapter.updateAdapter(context, globalCommentsList);
                            adapter.notifyDataSetChanged();

                            //Set pager
                            Skip = Skip + list.size();
                            Log.d(TAG, Skip + "");
                        } else {
                            moreItems = false;

                        }

                    }
                });


    }


    /**
     * The parameters hide the fields of the same name, so the offset update in the callback has to
     * name the field through FragmentCommentReply.this.
     */
    private void loadMoreChildrenComments(int Skip, int Rpp) {
        Log.d("Skip and rpp", Skip + " " + Rpp);
        loadingMore = true;
        // The footer is added before the request and removed in the callback. This makes
        // totalItemCount in onScroll include the loading row while a page is pending.
        lv_comments.addFooterView(footer);
        WebServices.getTripChildrenComments(context, getParentComment().getParentObjectId(), getParentComment().getId(),
                Skip, Rpp, getParentComment().getParentType(), (getParentComment().getParentType().equals("trip") ? "/common/tripchildcomment" : "/common/momentchildcomment"),
                new WebServices.ReturnCommentList() {
                    @Override
                    public void onReturnCommentListener(List<SocialRelated.Comment> list) {

                        loadingMore = false;
                        lv_comments.removeFooterView(footer);

                        if (list.size() > 0) {
                            moreItems = true;
                            globalCommentsList.addAll(list);

                            for (int i = 1; i < globalCommentsList.size(); i++){
                                globalCommentsList.get(i).setCommentType(1);
                            }

                            adapter.updateAdapter(context, globalCommentsList);
                            adapter.notifyDataSetChanged();

                            //Set pager
                            FragmentCommentReply.this.Skip = FragmentCommentReply.this.Skip + list.size();
                        } else {
                            moreItems = false;
                        }

                    }
                });
    }


    //<editor-fold desc="Getters and Setters">

    public SocialRelated.Comment getParentComment() {
        return parentComment;
    }

    public void setParentComment(SocialRelated.Comment parentComment) {
        this.parentComment = parentComment;
    }

    //<editor-fold desc="ScrollListener">
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * A page is requested only when the last visible row is the last row (footer included), no
     * request is running, and the previous page was non-empty. For example, with 11 rows (parent
     * plus 10 replies) the trigger fires once position 10 is visible.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (lv_comments.getLastVisiblePosition() >= totalItemCount - 1) {
            if (!loadingMore) {
                if (moreItems) {
                    // Set before the call so that further scroll events in the same gesture cannot
                    // start a duplicate request.
                    loadingMore = true;
                    loadMoreChildrenComments(Skip, Rpp);
                }
            }
        }

    }

    //</editor-fold>

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getDialog().cancel();
                break;

            case R.id.bt_post_comment:
                String comment = et_comment.getText().toString();
                // Empty input and input failing the comment regex both get the wrong-characters
                // toast. Whitespace-only input that passes the regex is then dropped with no
                // message by the trim check.
                if (!comment.isEmpty() && Utils.checkRegex(comment,
                        Constants.REGEX_TRIP_COMMENT)) {
                    if (comment.trim().length() > 0) {
                        // Only newline characters are stripped from both ends, and spaces are
                        // kept. For example, "\n\nhi there\n" becomes "hi there".
                        while (comment.startsWith("\n")) {
                            comment = comment.substring(1, comment.length());
                        }
                        while (comment.endsWith("\n")) {
                            comment = comment.substring(0, comment.length() - 1);
                        }
                        postChildComment(comment);
                    }
                } else {
                    Toast.makeText(context, getString(R.string.error_wrong_characters), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Method for posting a child comment of a parent comment.
     * @param commentBody Body of the comment
     */
    private void postChildComment(final String commentBody) {

        // Uses the same trip-or-moment path choice as the fetches. The reply is added locally only
        // when the server's response arrives.
        WebServices.postChildComment(context, getParentComment().getParentObjectId(), getParentComment().getId(), commentBody,
                getParentComment().getParentType(), (getParentComment().getParentType().equals("trip") ? "/common/tripchildcomment" : "/common/momentchildcomment"),
                new WebServices.ReturnStringResponse() {
                    @Override
                    public void returnStringResponse(String response) {
                        // The new reply is built locally with the current user, today's date and
                        // the id parsed from the response body, so it can be shown without
                        // refetching.
                        SocialRelated.Comment comment = new SocialRelated.Comment.Builder()
                                .user(User.getInstance())
                                .body(commentBody)
                                .createdAt(Utils.getTodayDate())
                                .commentType(1)
                                .parentType(getParentComment().getParentType())
                                .id(new Parsers().commentParser(response).getId())
                                .build();

                        // Appended after the last loaded reply, matching where scrollToBottom
                        // moves the list. The server holds it too, so the offset counts it.
                        globalCommentsList.add(comment);
                        // The parent's reply count is stored as a string. It is parsed, increased
                        // and stored back, so "3" becomes "4". A non-numeric value would make
                        // Integer.valueOf throw.
                        Skip = Skip + 1;
                        int childComments = Integer.valueOf(globalCommentsList.get(0).getChildCommentsLength());
                        childComments++;
                        globalCommentsList.get(0).setChildCommentsLength(String.valueOf(childComments));
                        adapter.updateAdapter(context, globalCommentsList);
                        et_comment.setText("");
                        // Runs after updateAdapter, so the adapter's count already includes the
                        // new reply and the selection lands on it.
                        scrollToBottom();

                        // The replies only: the list's first row is the parent itself.
                        getParentComment().setChildComments(new ArrayList<>(globalCommentsList.subList(1, globalCommentsList.size())));

                        // Sends the parent, now carrying its updated reply list and count, back to
                        // the comments list it was opened from.
                        updateCommentsFragment(getParentComment());
                    }
                });

    }

    /**
     * Method to update the parent fragment in order to show the child comment just posted.
     * @param comment Parent comment with its updated child comments
     */
    private void updateCommentsFragment(SocialRelated.Comment comment){
        // The list is found by the tag it was shown with. If it is no longer attached, nothing is
        // refreshed and the reply stays only in this dialog.
        FragmentComments fragmentComments = (FragmentComments) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_COMMENTS");
        if (fragmentComments != null){
            fragmentComments.refreshComments(getCommentPosition(), comment);
        }

    }

    /**
     * Index of the parent comment in FragmentComments' list. refreshComments replaces the entry at
     * this index, so it must be set before a reply is posted.
     */
    public int getCommentPosition() {
        return commentPosition;
    }

    public void setCommentPosition(int commentPosition) {
        this.commentPosition = commentPosition;
    }

    /**
     * Method for automatically scrolling the listview.
     */
    private void scrollToBottom(){
        // adapter.getCount() counts only the adapter's rows and not the footer. For 5 rows,
        // position 4 is selected, which is the newest reply.
        lv_comments.setSelection(adapter.getCount() - 1);
    }

//</editor-fold>


}
