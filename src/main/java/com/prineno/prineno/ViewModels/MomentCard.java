/*
 * A card view for a single trip moment. It inflates the moment card layout, and after a Moment,
 * Trip, list and position are set, bind() fills the text views and wires listeners for liking,
 * comments, sharing, opening the detail screen, the media pager and an options popup. The options
 * popup is rebuilt on every tap of the options icon, and its rows report back to this class's own
 * onClick, which dismisses the shared popupWindow field. Server replies from WebServices arrive in
 * callbacks that update the views in place. A successful block is passed outward through the
 * returnAction callback registered with onActionReturn.
 */
package com.prineno.prineno.ViewModels;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prineno.prineno.Adapters.MomentMediaAdapter;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Fragments.FragmentComments;
import com.prineno.prineno.Fragments.FragmentEditMoment;
import com.prineno.prineno.Fragments.FragmentMomentDetail;
import com.prineno.prineno.Fragments.FragmentTripDetail;
import com.prineno.prineno.Models.Media;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.PermissionRules;
import com.prineno.prineno.Utilities.Utils;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The setters must run before bind(), because bind and every listener it installs read moment,
 * trip, momentList and position when they fire, not when they are wired.
 */
public class MomentCard extends RelativeLayout implements View.OnClickListener {

    private final String TAG = "MomentCard";
    private Moment moment;
    private Context context;
    private Trip trip;
    /**
     * Created anew on each tap of the options icon. The popup rows call onClick, which dismisses
     * this field, so it always refers to the popup that was last shown.
     */
    private PopupWindow popupWindow;
    private HashTagHelper helper;
    private TextView tv_likes, tv_comments, tv_moment_location, tv_moment_title, tv_owner_action;
    private TextView tv_moment_info, tv_moment_tags;
    private TextView tv_day_counter;
    private ViewPager viewPager;
    /**
     * Index of this moment within momentList. It is only handed on to the detail fragment together
     * with the list.
     */
    private int position;
    private View viewUp, viewDown;
    private LinearLayout lo_share, lo_comments, lo_moment_button;
    private RelativeLayout separator;
    /**
     * Set through onActionReturn and used only after a block request returns.
     */
    private returnAction callBack;
    private ImageView iv_like_moment, iv_moment_options_icon;
    private List<Moment> momentList;

    private View momentCard;

    public MomentCard(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MomentCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MomentCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated layout as children of the card, so the
        // findViewById calls below search this card's own subtree.
        momentCard = inflate(getContext(), R.layout.card_moment, this);

        // Initializing Views
        iv_like_moment = (ImageView) findViewById(R.id.iv_like_moment);
        tv_day_counter = (TextView) findViewById(R.id.tv_day_counter);
        tv_moment_location = (TextView) findViewById(R.id.tv_moment_location);
        tv_likes = (TextView) findViewById(R.id.tv_likes);
        tv_moment_info = (TextView) findViewById(R.id.tv_moment_info);
        tv_comments = (TextView) findViewById(R.id.tv_comments);
        tv_moment_title = (TextView) findViewById(R.id.tv_moment_title);
        tv_moment_tags = (TextView) findViewById(R.id.tv_moment_tags);
        iv_moment_options_icon = (ImageView) findViewById(R.id.iv_options_icon);
        lo_moment_button = (LinearLayout) findViewById(R.id.lo_moment_button);
        tv_owner_action = (TextView) findViewById(R.id.tv_owner_action);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewUp = findViewById(R.id.viewup);
        viewDown = findViewById(R.id.viewdown);
        // Both views are forced visible here, whatever the layout declares.
        viewDown.setVisibility(VISIBLE);
        viewUp.setVisibility(VISIBLE);
        lo_comments = (LinearLayout) findViewById(R.id.lo_comments);
        lo_share = (LinearLayout) findViewById(R.id.lo_share);
        separator = (RelativeLayout) findViewById(R.id.separator);

        // Styling hashtags
        helper = HashTagHelper.Creator.create(getResources().getColor(R.color.colorPrimary), null);
        helper.handle(tv_moment_info);
    }

    // Getter and Setters

    public Moment getMoment() {
        return moment;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    /**
     * Binds the moment data to the views and sets up their listeners.
     */

    public void bind() {

        // Any exception in the block below is only printed. Steps after the failing one are
        // skipped, so the listeners wired later may stay unset for this card.
        try {

            // Setting up Views
            tv_day_counter.setText(Utils.convertDateShort(getMoment().getDay()));
            // A moment without a usable place leaves the location text unchanged, and binding
            // carries on with the remaining views.
            try {
                tv_moment_location.setText(getMoment().getPlace().getLocationString());
            } catch (Exception e) {
                // location may be missing
            }
            tv_moment_info.setText(getMoment().getDescription());
            tv_moment_title.setText(getMoment().getTitle());
            tv_comments.setText(Utils.formatBigNumbers(getMoment().getNumberOfComments()));
            iv_moment_options_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    popupWindow = new PopupWindow(context);

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The owner menu appears when canEdit passes for either the trip owner's id or
                    // the moment creator's id. Otherwise the block and report menu is used.
                    View popupLayout = inflater.inflate(PermissionRules.canEdit(trip.getOwner().get_id())
                            || PermissionRules.canEdit(moment.getMomentCreator().get_id()) ? R.layout.options_moment_user : R.layout.options_moment_others, null);
                    //set inflated layout to popup window
                    popupWindow.setFocusable(true);
                    // The width is a fixed dimension and the height wraps the inflated menu. The
                    // popup is anchored directly below the options icon.
                    popupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.popup_width_big));
                    popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    popupWindow.setContentView(popupLayout);
                    popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_cards_background));
                    popupWindow.showAsDropDown(iv_moment_options_icon);

                    // The same test is repeated so that only rows belonging to the inflated layout
                    // are looked up. The rows of the other layout are not in it, so looking them
                    // up would give null.
                    if (PermissionRules.canEdit(trip.getOwner().get_id())
                            || PermissionRules.canEdit(moment.getMomentCreator().get_id())) {

                        ((RelativeLayout) popupLayout.findViewById(R.id.lo_edit_moment)).setOnClickListener(MomentCard.this);
                        ((RelativeLayout) popupLayout.findViewById(R.id.lo_add_photo)).setOnClickListener(MomentCard.this);
                        ((RelativeLayout) popupLayout.findViewById(R.id.lo_delete_moment)).setOnClickListener(MomentCard.this);
                    } else {

                        ((RelativeLayout) popupLayout.findViewById(R.id.lo_block_user)).setOnClickListener(MomentCard.this);
                        ((RelativeLayout) popupLayout.findViewById(R.id.lo_report_user)).setOnClickListener(MomentCard.this);
                        ((RelativeLayout) popupLayout.findViewById(R.id.lo_report_moment)).setOnClickListener(MomentCard.this);

                    }
                }
            });

            lo_moment_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    openMomentDetail();

                }
            });

            // Checking if view has a like or not
            WebServices.getLike(context, getMoment().get_id(), "/common/momentlikebymoment", new WebServices.ReturnStringResponse() {
                @Override
                public void returnStringResponse(String booleanResponse) {

                    // Here any reply that contains "true" counts as liked. hitLike, by contrast,
                    // needs an exact match.
                    if (booleanResponse.contains("true"))
                        iv_like_moment.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_liked));
                    else
                        iv_like_moment.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_like1));

                    // The raw count string is shown unformatted.
                    tv_likes.setText(getMoment().getNumberOfLikes());
                }
            });

            // Each tap sends a like request, and the server's reply decides whether the card shows
            // liked or unliked afterward.
            iv_like_moment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hit Like
                    hitLike(getMoment().get_id(), "moment", "/common/momentlike", iv_like_moment, tv_likes);
                }
            }); // End of like

            // Initializing ViewPager Media
            if (getMoment().getMediaPictures().size() > 0) {

                // This copy lets fetched pages be appended without changing the moment's own
                // picture list. The adapter receives this same list object.
                final List<Media.MediaPictures> pagerMediaPictures = new ArrayList<>(getMoment().getMediaPictures());
                final MomentMediaAdapter adapter = new MomentMediaAdapter(context, pagerMediaPictures, moment);
                viewPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Fetch more media when the last page is reached
                        if (position == viewPager.getAdapter().getCount() - 1) {
                            WebServices.getMomentMedia(context, getMoment().get_id(), viewPager.getAdapter().getCount(), 5, new WebServices.ReturnMediaPicturesList() {
                                @Override
                                public void returnPicturesList(List<Media.MediaPictures> list) {

                                    // An empty reply changes nothing, so selecting the last page
                                    // again sends a new request.
                                    if (list.size() > 0) {

                                        // Appending to the list the adapter holds, then notifying
                                        // it, lets the pager grow without being rebuilt.
                                        pagerMediaPictures.addAll(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            } // End of ViewPager

            // The comments dialog is opened for this moment. Both flags are false, so it is
            // neither a trip comment nor an article comment.
            lo_comments.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentComments fragmentComments = new FragmentComments();
                    fragmentComments.setTrip(trip);
                    fragmentComments.setMoment(getMoment());
                    fragmentComments.setIsTripComment(false);
                    fragmentComments.setIsArticleComment(false);
                    // The context must be an AppCompatActivity for this cast, both here and in the
                    // other fragment transactions.
                    fragmentComments.show(((AppCompatActivity) context).getSupportFragmentManager(),
                            "FRAGMENT_COMMENTS");

                }
            });

            lo_share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Utils.share(context);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    } // End of bind()

    /**
     * Adds the detail fragment over the container below the toolbar and puts it on the back stack,
     * so Back returns to the card list. The list and position are passed so the detail screen can
     * relate this moment to the others.
     */
    void openMomentDetail() {

        FragmentMomentDetail fragmentMomentDetail = new FragmentMomentDetail();
        fragmentMomentDetail.setMoment(getMoment());
        fragmentMomentDetail.setTrip(trip);
        fragmentMomentDetail.setMomentList(momentList);
        fragmentMomentDetail.setPosition(position);
        ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.lo_fragment_container_undertoolbar, fragmentMomentDetail, "FRAGMENT_MOMENT_DETAIL")
                .addToBackStack("FRAGMENT_MOMENT_DETAIL")
                .commit();

    }

    public void setMomentList(List<Moment> momentList) {
        this.momentList = momentList;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Hiding uses GONE, so the separator also gives up its layout space.
     */
    public void showSeparator(boolean show) {

        if (show)
            separator.setVisibility(VISIBLE);

        else
            separator.setVisibility(GONE);
    }

    /**
     * The server toggles the like state. A reply of exactly "true" means the moment is now liked,
     * and any other reply means it is now unliked. The stored count must be a plain integer
     * string, because Integer.parseInt throws on anything else.
     */
    private void hitLike(String momentId, String type, String url, final ImageView imageView, final TextView tv) {

        WebServices.hitLike(context, momentId, type, url, new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String booleanResponse) {

                if (booleanResponse.equals("true")) {
                    // The new count comes from the moment's stored count, as the displayed text
                    // may be shortened, e.g. 1.2K. For example, "12" becomes 13.
                    getMoment().setNumberOfLikes(String.valueOf(Integer.parseInt(getMoment().getNumberOfLikes()) + 1));
                    tv.setText(Utils.formatBigNumbers(getMoment().getNumberOfLikes()));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_liked));
                } else {
                    // An unlike never takes the count below zero. With a stored "0", the text
                    // shows "0" and the stored value is left as is. With "5", it becomes "4", and
                    // the text is formatted through formatBigNumbers.
                    if (Integer.parseInt(getMoment().getNumberOfLikes()) < 1)
                        tv.setText("0");
                    else {
                        getMoment().setNumberOfLikes(String.valueOf(Integer.parseInt(getMoment().getNumberOfLikes()) - 1));
                        tv.setText(Utils.formatBigNumbers(getMoment().getNumberOfLikes()));
                    }
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_like1));
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only delegates to the superclass.
        super.onDraw(canvas);
    }

    @Override
    public void onClick(final View v) {
        // Handles only the rows of the options popup, which are registered in bind.
        switch (v.getId()) {

            // Adding a photo and editing both open the same edit fragment, placed in
            // lo_fragment_container on the back stack.
            case R.id.lo_add_photo:
            case R.id.lo_edit_moment:
                popupWindow.dismiss();
                FragmentEditMoment fragmentEditMoment = new FragmentEditMoment();
                fragmentEditMoment.setMoment(getMoment());
                fragmentEditMoment.setTrip(getTrip());
                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.lo_fragment_container, fragmentEditMoment, "FRAGMENT_EDIT_MOMENT")
                        .addToBackStack("FRAGMENT_EDIT_MOMENT")
                        .commit();


                break;

            case R.id.lo_delete_moment:
                // Deletion runs only after the user confirms. Any response other than the yes
                // button does nothing, and the popup stays open.
                PrinenoDialogs.decisionDialog(context, context.getString(R.string.query_delete_moment), new PrinenoDialogs.DialogResponseListener() {
                    @Override
                    public void onDialogResponse(int responseId) {

                        if (responseId == R.id.bt_yes) {

                            // Ownership is checked again against the logged-in user before the
                            // delete request is sent. Only the trip owner or the moment's creator
                            // may delete.
                            String tripOwner = getTrip().getOwner().get_id();
                            String loggedUser = User.getInstance().get_id();
                            String momentOwner = getMoment().getMomentCreator().get_id();

                            if (tripOwner.equals(loggedUser) || momentOwner.equals(loggedUser)) {

                                WebServices.deleteMoment(context, getMoment().get_id(), new WebServices.ReturnStringResponse() {
                                    @Override
                                    public void returnStringResponse(String booleanResponse) {
                                        // The trip detail screen is found by its tag and
                                        // refreshed, so the deleted moment leaves the list. This
                                        // happens whatever the reply text says.
                                        FragmentTripDetail fragmentTripDetail =
                                                (FragmentTripDetail) ((AppCompatActivity) context).getSupportFragmentManager()
                                                        .findFragmentByTag("FRAGMENT_TRIP_DETAIL");
                                        if (fragmentTripDetail != null) {
                                            fragmentTripDetail.refresh();
                                        }
                                    }
                                });
                                // The popup is dismissed as soon as the request is sent, without
                                // waiting for the server's reply.
                                popupWindow.dismiss();

                            } else {
                                PrinenoDialogs.showErrorDialog(context, "UNAUTHORIZED_USER");
                                popupWindow.dismiss();
                            }

                        }

                    }
                });

                break;

            case R.id.lo_block_user:
            case R.id.lo_report_user:
            case R.id.lo_report_moment: {

                // All three rows share one confirmation dialog. Its question text is chosen from
                // the id of the row that was clicked.
                String questionText = v.getId() == R.id.lo_block_user ?
                        context.getString(R.string.query_block_user) :
                        v.getId() == R.id.lo_report_user ?
                                context.getString(R.string.query_report_user) :
                                context.getString(R.string.query_report_moment);

                PrinenoDialogs.decisionDialog(context, questionText, new PrinenoDialogs.DialogResponseListener() {
                    @Override
                    public void onDialogResponse(int responseId) {
                        if (responseId == R.id.bt_yes) {


                            // Only blocking contacts the server. The user blocked is the trip's
                            // owner, not the moment's creator.
                            if (v.getId() == R.id.lo_block_user) {
                                WebServices.blockUser(context, trip.getOwner().get_id(), new WebServices.ReturnStringResponse() {
                                    @Override
                                    public void returnStringResponse(String booleanResponse) {
                                        // Reports "userBlocked" to the registered callback
                                        // whatever the reply contains. The callback must be set
                                        // through onActionReturn first.
                                        callBack.actionBack("userBlocked");
                                    }
                                });
                            } else if (v.getId() == R.id.lo_report_user) {
                                Log.d(TAG, "onClick lo_report_user: OPEN");
                            } else {
                                Log.d(TAG, "onClick lo_report_moment: OPEN");

                            }
                        }
                        // The popup closes after any answer to the dialog, yes or otherwise.
                        popupWindow.dismiss();
                    }
                });
            }
            break;
        }
    }
    /**
     * Lets the hosting screen react to actions taken from the card. Currently it only receives the
     * text "userBlocked".
     */
    public interface returnAction {
        void actionBack(String text);
    }

    public void onActionReturn(returnAction callBack){
        this.callBack = callBack;
    }

}
