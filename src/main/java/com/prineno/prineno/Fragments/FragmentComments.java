/*
 * Shows a full-screen dialog listing the top-level comments of a trip, moment or article, with a
 * header holding the title, the comment count and a picture, and lets the user post a new comment.
 * The caller picks the target by setting one object and the two flags before the view is created.
 * Every branch checks the trip flag first, then treats a cleared article flag as a moment. The
 * first non-empty page sets the adapter's load-more listener, later pages arrive through loadMore
 * with a growing offset, and a successful post adds the comment at the top, raises the count and
 * updates other open fragments found by tag. FragmentCommentReply writes back into this list
 * through refreshComments.
 */
package com.prineno.prineno.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prineno.prineno.Adapters.CommentsAdapter;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Article;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.SocialRelated;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.OnLoadMoreListener;
import com.prineno.prineno.Utilities.Utils;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for showing the comments from a specific trip, moment or article.
 */
public class FragmentComments extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "FragmentComments";

    /**
     * Shared with the adapter by reference. It holds top-level comments (type 0) and, briefly
     * during loadMore, a trailing null entry.
     */
    private List<SocialRelated.Comment> universalCommentList = new ArrayList<>();
    private EditText et_comment;
    private Context context;
    private FragmentManager fm;
    private CommentsAdapter adapter;
    private RecyclerView rv_comments;
    private Trip trip;
    private TextView tv_trip_name, tv_trip_comments_number;
    private SelectableRoundedImageView iv_trip_pictuire;
    /**
     * Exactly one target should be chosen. isTripComment wins if both are set, and with both
     * cleared the moment is used.
     */
    private boolean isTripComment, isArticleComment;
    private Moment moment;
    private Article article;
    /**
     * Skip is the server offset, grown by each page's size, and Rpp is the page size. commentCount
     * is the number shown in the header, raised locally after each post.
     */
    private int Skip = 0, Rpp = 10, commentCount;

    /**
     * Applied in onStart, when the dialog window exists, to set the animation style and a
     * full-screen size.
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
     * The host must be an AppCompatActivity, because its support FragmentManager is kept for the
     * tag lookups in updateFragments.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        fm = ((AppCompatActivity) context).getSupportFragmentManager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        LinearLayout header = (LinearLayout) view.findViewById(R.id.container);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pushes the header down by the status bar height so it is not hidden under the status bar
        // in this full-screen dialog.
        layoutParams.topMargin = Utils.getStatusBarHeight(context);
        header.setLayoutParams(layoutParams);
        iv_trip_pictuire = (SelectableRoundedImageView) view.findViewById(R.id.iv_trip_pictuire);
        tv_trip_name = (TextView) view.findViewById(R.id.tv_trip_name);
        tv_trip_comments_number = (TextView) view.findViewById(R.id.tv_trip_comments_number);
        View iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        et_comment = (EditText) view.findViewById(R.id.et_comment);
        View bt_post_comment = view.findViewById(R.id.bt_post_comment);
        bt_post_comment.setOnClickListener(this);

        rv_comments = (RecyclerView) view.findViewById(R.id.rv_comments);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_comments.setLayoutManager(mLayoutManager);
        // Turns off nested scrolling on the comment list.
        rv_comments.setNestedScrollingEnabled(false);
        // The adapter is built over the still-empty shared list. Later addAll calls fill that same
        // list in place.
        adapter = new CommentsAdapter(context, universalCommentList);
        rv_comments.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The trip, moment or article must be set to match the flags before the view is created.
        // Otherwise the matching getter returns null and this line throws.
        tv_trip_name.setText((isTripComment() ? getTrip().getTitle() : !isArticleComment() ? getMoment().getTitle() : getArticle().getTitle()));
        // Integer.parseInt only accepts a plain integer string, so the formatted count must
        // consist of digits for this line to succeed.
        commentCount = Integer.parseInt(Utils.formatBigNumbers(isTripComment() ? getTrip().getNumberOfComments() : (!isArticleComment() ? getMoment().getNumberOfComments() : getArticle().getNumberOfComments())));
        tv_trip_comments_number.setText(commentCount + " " + getString(R.string.comments));
        // Any exception while choosing the picture URL, such as a null cover or an empty moment
        // picture list, falls back to the placeholder shown with FIT_XY scaling.
        try {
            Picasso.with(context)
                    .load(isTripComment() ? getTrip().getCoverMobile().getUrl() : (!isArticleComment() ? getMoment().getMediaPictures().get(0).getFileMobile().getUrl() : getArticle().getCoverMini().getUrl()))
                    .into(iv_trip_pictuire);
        } catch (Exception e) {
            e.printStackTrace();
            iv_trip_pictuire.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_trip_pictuire.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_comment));
        }

        getComments();

    }

    //<editor-fold desc="Get comments">

    protected void getComments() {

        // The id, parent type and endpoint are chosen by the same flag order: trip first, then
        // moment when the article flag is cleared, else article.
        WebServices.getComments(context, Skip, Rpp, (isTripComment() ? getTrip().get_id() : !isArticleComment() ? getMoment().get_id() : getArticle().get_id()),
                isTripComment() ? "trip" : !isArticleComment() ? "moment" : "article",
                (isTripComment() ? "/common/commentsbytrip" : !isArticleComment() ? "/common/commentsbymoment" : "/common/commentsbyarticle"),
                new WebServices.ReturnCommentList() {
                    @Override
                    public void onReturnCommentListener(List<SocialRelated.Comment> commentList) {

                        // When the first page is empty, no load-more listener is set, so scrolling
                        // never asks for more comments.
                        if (commentList.size() > 0) {
                            universalCommentList.addAll(commentList);
                            if (universalCommentList.size() > 0) {
                                for (int i = 0; i < universalCommentList.size(); i++){
                                    universalCommentList.get(i).setCommentType(0);
                                }
                                adapter.notifyDataSetChanged();
                                // The listener posts loadMore to the RecyclerView's queue instead
                                // of calling it directly, so the placeholder insertion happens
                                // outside the adapter's current callback.
                                adapter.setLoadMoreListener(new OnLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        rv_comments.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                //Load more data
                                                loadMore();
                                            }
                                        });
                                    }
                                });
                                // The list started empty, so its size equals this page's size. For
                                // example, 10 returned comments set Skip to 10.
                                Skip = Skip + universalCommentList.size();
                            }
                        }

                    }
                });


    }

    /**
     * Method for loading more comments when the list it's scrolled (if there are more data available).
     */
    private void loadMore() {
        // A null entry is added and announced as the last row while the request runs. The callback
        // removes the last element, so nothing else may be added at the end before the response
        // arrives.
        universalCommentList.add(null);
        adapter.notifyItemInserted(universalCommentList.size() - 1);

        WebServices.getComments(context, Skip, Rpp, (isTripComment() ? getTrip().get_id() : !isArticleComment() ? getMoment().get_id() : getArticle().get_id()),
                isTripComment() ? "trip" : !isArticleComment() ? "moment" : "article",
                (isTripComment() ? "/common/commentsbytrip" : !isArticleComment() ? "/common/commentsbymoment" : "/common/commentsbyarticle"),
                new WebServices.ReturnCommentList() {
                    @Override
                    public void onReturnCommentListener(List<SocialRelated.Comment> commentList) {

                        universalCommentList.remove(universalCommentList.size() - 1);
                        // The offset grows by the page size even when it is 0. An empty page
                        // instead tells the adapter that no more data is available, which ends
                        // paging.
                        Skip = Skip + commentList.size();

                        if (commentList.size() > 0) {
                            universalCommentList.addAll(commentList);
                            for (int i = 0; i < universalCommentList.size(); i++){
                                universalCommentList.get(i).setCommentType(0);
                            }
                        } else {
                            adapter.setMoreDataAvailable(false);
                        }
                        adapter.notifyDataChanged();

                    }
                });

    }


    //</editor-fold>



    //<editor-fold desc="Getters and setters">

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public Moment getMoment() {
        return moment;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }


    //</editor-fold>

    //<editor-fold desc="Click listeners">

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getDialog().cancel();
                break;
            case R.id.bt_post_comment:
                String comment = et_comment.getText().toString();
                // Only leading and trailing newlines are trimmed. Input made only of newlines
                // becomes an empty string that is still posted.
                if (!comment.isEmpty()) {
                    while (comment.startsWith("\n")) {
                        comment = comment.substring(1, comment.length());
                    }
                    while (comment.endsWith("\n")) {
                        comment = comment.substring(0, comment.length() - 1);
                    }
                    postComment(comment);
                }

                break;
        }
    }

    /**
     * Method for posting a comment on a trip, moment or article.
     *
     * @param comment Body of the comment
     */

    private void postComment(final String comment) {

        String tripId = isTripComment() ? getTrip().get_id() : !isArticleComment() ? getMoment().get_id() : getArticle().get_id();
        String parentType = isTripComment() ? "trip" : !isArticleComment() ? "moment" : "article";
        // Trip and moment comments use fixed paths, while article comments use the endpoint from
        // Constants.
        String url = isTripComment() ? "/common/tripcomment" : !isArticleComment() ? "/common/momentcomment" : Constants.COMMENTS_ARTICLE_ENDPOINT;

        WebServices.postComment(context, tripId, comment, parentType, url, new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String response) {
                // The response body, with its quotes removed, is used as the new comment's id. The
                // comment starts with a reply count of "0" so a reply dialog can parse and raise
                // it.
                SocialRelated.Comment myComment = new SocialRelated.Comment.Builder()
                        .user(User.getInstance())
                        .body(comment)
                        .createdAt(Utils.getTodayDate())
                        .commentType(0)
                        .childCommentsLenght("0")
                        .parentType(isTripComment() ? "trip" : !isArticleComment() ? "moment" : "article")
                        .parentObjectId(isTripComment() ? getTrip().get_id() : !isArticleComment() ? getMoment().get_id() : getArticle().get_id())
                        .id(response.replaceAll("\"", ""))
                        .build();

                // Inserted at the top, which moves every existing comment down by one index.
                universalCommentList.add(0, myComment);
                adapter.notifyDataSetChanged();

                // The header is rebuilt from the local count, so it stays correct without
                // refetching the target object.
                commentCount++;

                //Update comment count.
                tv_trip_comments_number.setText(Utils.formatBigNumbers(String.valueOf(commentCount)) + " " + getString(R.string.comments));

                //Clean edit text.
                et_comment.setText("");

                updateFragments();
            }
        });

    }


    /**
     * Method for updating the comment count of the commented object and refreshing the open fragments that show it.
     */
    private void updateFragments() {

        // A trip comment raises the trip's count. Otherwise the moment's count is raised when a
        // moment is set, and separately the article's count when the article flag is set. Each
        // count is a numeric string increased by one, so "12" becomes "13".
        if (isTripComment()) {
            getTrip().setNumberOfComments(String.valueOf(Integer.parseInt(getTrip().getNumberOfComments()) + 1));
        } else if (moment != null) {
            moment.setNumberOfComments(String.valueOf(Integer.parseInt(getMoment().getNumberOfComments()) + 1));
        }

        if (isArticleComment()) {
            article.setNumberOfComments(String.valueOf(Integer.parseInt(getArticle().getNumberOfComments()) + 1));
        }

        // Each open fragment is found by its tag and refreshed only if present. Several of them
        // are refreshed only for trip comments.
        FragmentMyProfile fragmentMyProfile = (FragmentMyProfile) fm.findFragmentByTag("FRAGMENT_MY_PROFILE");
        if (fragmentMyProfile != null && isTripComment()) {
            fragmentMyProfile.refreshTripComment(getTrip());
        }


        FragmentMyFeed fragmentMyFeed = ((FragmentMyFeed) fm.findFragmentByTag("FRAGMENT_MY_FEED"));
        if (fragmentMyFeed != null && isTripComment()) {
            fragmentMyFeed.refreshTripComments(getTrip());
        }

        FragmentTripDetail fragmentTripDetail = (FragmentTripDetail) fm.findFragmentByTag("FRAGMENT_TRIP_DETAIL");
        // In the trip detail screen, a trip comment updates the trip card and any other comment
        // refreshes the moment, which may be null for an article.
        if (fragmentTripDetail != null) {
            if (isTripComment()) {
                fragmentTripDetail.travelerTripDetailCard.updateComments();
            } else {
                fragmentTripDetail.refreshMomentComment(moment);
            }
        }

        FragmentMomentDetail fragmentMomentDetail = (FragmentMomentDetail) fm.findFragmentByTag("FRAGMENT_MOMENT_DETAIL");
        if (fragmentMomentDetail != null) {
            fragmentMomentDetail.momentDetailCard.updateComments(moment);
        }

        FragmentVisitFriendProfile fragmentVisitFriendProfile = (FragmentVisitFriendProfile) fm.findFragmentByTag("FRAGMENT_VISIT");
        if (fragmentVisitFriendProfile != null && isTripComment()) {
            fragmentVisitFriendProfile.refreshTripComment(getTrip());
        }

        FragmentPlaceContents fragmentPlaceContents = (FragmentPlaceContents) fm.findFragmentByTag("FRAGMENT_PLACE_CONTENTS");
        if (fragmentPlaceContents != null) {
            fragmentPlaceContents.refreshArticle(article);
        }

        // The discover screen receives the trip or article only when that is the target, while the
        // moment field is passed through as it is.
        FragmentDiscover fragmentDiscover = (FragmentDiscover) fm.findFragmentByTag("FRAGMENT_DISCOVER");
        if (fragmentDiscover != null) {
            fragmentDiscover.updateChildrenFragments((isTripComment() ? getTrip() : null), moment, (isArticleComment() ? getArticle() : null));
        }

    }



    //</editor-fold>



    public boolean isTripComment() {
        return isTripComment;
    }

    public void setIsTripComment(boolean isTripComment) {
        this.isTripComment = isTripComment;
    }

    public boolean isArticleComment() {
        return isArticleComment;
    }

    public void setIsArticleComment(boolean isArticleComment) {
        this.isArticleComment = isArticleComment;
    }

    /**
     * Method for refreshing the comment modified.
     *  @param commentPosition Position of the comment
     * @param comment Modifiable comment
     */
    public void refreshComments(int commentPosition, SocialRelated.Comment comment){
        // Replaces the comment at the given index with the updated copy from the reply dialog. The
        // index must be within the list's current size, or set throws.
        universalCommentList.set(commentPosition, comment);
        adapter.notifyDataSetChanged();
    }


    /**
     * Callback with a single method that receives an Article.
     */
    public interface OnUpdateFragmentListener{
        void onUpdateFragment(Article article);
    }
}
