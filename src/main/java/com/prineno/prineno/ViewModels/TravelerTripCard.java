/*
 * A feed card for one trip. It inflates the trip card layout, and after setTrip, bindViews fills
 * in the owner, date, counts, title and images, then wires up taps. Taps open the trip detail
 * fragment, toggle a like through WebServices and update the count locally, open the comments
 * dialog, or share. The like icon's starting state is fetched from the server during binding, and
 * the stored trip's like count is kept in step with what the card shows.
 */
package com.prineno.prineno.ViewModels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Fragments.FragmentComments;
import com.prineno.prineno.Fragments.FragmentTripDetail;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Utils;
import com.squareup.picasso.Picasso;

public class TravelerTripCard extends RelativeLayout {

    private View tripCard;

    //views
    private Context context;
    private ImageView iv_trip_card_cover;
    private ImageView iv_like;
    private ImageView iv_trip_owner_pic;

    private TextView tv_owner_name;
    private TextView tv_owner_action;
    private TextView tv_trip_date;
    private TextView tv_likes;
    private TextView tv_comments;
    private TextView tv_days_number;
    private TextView tv_km_number;
    private TextView tv_moments_number;
    private TextView tv_vaca_description;

    //botones
    private LinearLayout lo_click_handler;
    private LinearLayout lo_share;
    private LinearLayout lo_comments;

    //datos
    private int position;
    /**
     * Must be set before bindViews, which reads it without a null check.
     */
    private Trip trip;

    public TravelerTripCard(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TravelerTripCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TravelerTripCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Inflated with this card as the parent, so the lookups below find the layout's views.
        tripCard = inflate(getContext(), R.layout.card_trip, this);

        iv_trip_card_cover = findViewById(R.id.iv_trip_card_cover);
        iv_trip_owner_pic = findViewById(R.id.iv_trip_owner_pic);
        tv_owner_name = findViewById(R.id.tv_owner_name);
        tv_owner_action = findViewById(R.id.tv_owner_action);
        tv_trip_date = findViewById(R.id.tv_trip_date);
        tv_likes = findViewById(R.id.tv_likes);
        tv_comments = findViewById(R.id.tv_comments);
        tv_days_number = findViewById(R.id.tv_days_number);
        tv_km_number = findViewById(R.id.tv_km_number);
        tv_moments_number = findViewById(R.id.tv_moments_number);
        tv_vaca_description = findViewById(R.id.tv_vaca_description);
        lo_click_handler = findViewById(R.id.lo_click_handler);
        lo_share = findViewById(R.id.lo_share);
        lo_comments = findViewById(R.id.lo_comments);
        iv_like = findViewById(R.id.iv_like);
    }

    @SuppressLint("CheckResult")
    public void bindViews() {

        // These lines run outside any try block. A trip without an owner throws from bindViews
        // before any listener is wired.
        tv_owner_name.setText(trip.getOwner().getFirstName());
        tv_trip_date.setText(Utils.convertDate(trip.getCreatedAt()));
        tv_likes.setText(Utils.formatBigNumbers(trip.getNumberOfLikes()));
        tv_comments.setText(Utils.formatBigNumbers(trip.getNumberOfComments()));
        tv_days_number.setText(Utils.formatBigNumbers(trip.getNumberOfDays()));
        tv_km_number.setText(Utils.formatBigNumbers(trip.getNumberOfKilometers()));
        tv_moments_number.setText(Utils.formatBigNumbers(trip.getNumberOfMoments()));
        tv_vaca_description.setText(trip.getTitle());

        try {
            // For the signed-in owner, the action line gets text that Utils.isTripUpdatedOrCreated
            // picks from the created and updated dates. For other owners it is set only for group
            // trips; otherwise the layout text stays. Any exception, such as a missing owner id,
            // is ignored.
            if (getTrip().getOwner().get_id().equals(User.getInstance().get_id())) {
                tv_owner_action.setText(Utils.isTripUpdatedOrCreated(context, getTrip().getCreatedAt(), getTrip().getUpdatedAt()));
            } else {
                if (getTrip().isGroupTrip()) {
                    tv_owner_action.setText(context.getString(R.string.created_a_group_trip));
                }
            }
        } catch (Exception e){
        }

        try {
            // If the small picture object is missing, the exception falls back to the bundled
            // traveler avatar.
            Picasso.with(context).load(trip.getOwner().getProfilePictureSmall().getUrl()).into(iv_trip_owner_pic);
        } catch (Exception e) {
            iv_trip_owner_pic.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_traveler2x));
        }

        try {
            // On failure the cover gets a dark background color instead of an image.
            Picasso.with(context).load(trip.getCoverWebMobile().getUrl()).into(iv_trip_card_cover);
        } catch (Exception e) {
            iv_trip_card_cover.setBackgroundColor(context.getResources().getColor(R.color.drawer_background_dark));
        }

        lo_click_handler.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is added under the toolbar and put on the back stack. commit only
                // schedules the transaction, so setTrip and setPosition below run before the
                // transaction executes.
                FragmentTripDetail fragmentTripDetail = new FragmentTripDetail();
                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.lo_fragment_container_undertoolbar, fragmentTripDetail, "FRAGMENT_TRIP_DETAIL")
                        .addToBackStack("FRAGMENT_TRIP_DETAIL")
                        .commit();
                fragmentTripDetail.setTrip(getTrip());
                fragmentTripDetail.setPosition(position);
            }
        });


        // Asks the server whether the current user liked this trip, and any reply containing
        // "true" shows the liked icon. The count is rewritten from the stored trip value, which
        // the like handler keeps current.
        WebServices.getLike(context, getTrip().get_id(), "/common/likebytrip", new WebServices.ReturnStringResponse() {
            @Override
            public void returnStringResponse(String jsonBoolean) {
                if (jsonBoolean.contains("true")) {
                    iv_like.setImageResource(R.drawable.icon_liked);
                } else {
                    iv_like.setImageResource(R.drawable.icon_like1);
                }
                tv_likes.setText(Utils.formatBigNumbers(getTrip().getNumberOfLikes()));
            }
        });

        iv_like.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TRIP", getTrip().get_id());
                // Only the exact response "true" counts as now liked. The new count is worked out
                // from the trip's stored count, as the displayed one may be shortened, e.g. 1.2K.
                WebServices.hitLike(context, getTrip().get_id(), "trip", "/common/triplike", new WebServices.ReturnStringResponse() {
                    @Override
                    public void returnStringResponse(String jsonBoolean) {
                        if (jsonBoolean.equals("true")) {
                            // Both the label and the stored count add one to the parsed stored
                            // value. For example, stored "1199" shows formatBigNumbers("1200") and
                            // then stores "1200". parseInt needs the stored count to be a plain
                            // integer string.
                            tv_likes.setText(Utils.formatBigNumbers("" + (Integer.parseInt(getTrip().getNumberOfLikes()) + 1)));
                            iv_like.setImageResource(R.drawable.icon_liked);
                            getTrip().setNumberOfLikes(String.valueOf(Integer.parseInt(getTrip().getNumberOfLikes()) + 1));
                        } else {
                            // An unlike on a count below 1 clamps to 0 instead of going negative.
                            // For example, stored 0 stays 0, while stored 5 shows and stores 4.
                            if (Integer.parseInt(getTrip().getNumberOfLikes()) < 1) {
                                tv_likes.setText("0");
                                getTrip().setNumberOfLikes("0");
                            } else {
                                tv_likes.setText(Utils.formatBigNumbers("" + (Integer.parseInt(getTrip().getNumberOfLikes()) - 1)));
                                getTrip().setNumberOfLikes(String.valueOf(Integer.parseInt(getTrip().getNumberOfLikes()) - 1));
                            }
                            iv_like.setImageResource(R.drawable.icon_like1);
                        }
                    }
                });

            }
        });

        lo_comments.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is told this is a trip comment, not an article comment, and is given
                // the trip to load from.
                FragmentComments commentsFragment = new FragmentComments();
                commentsFragment.setTrip(getTrip());
                commentsFragment.setIsTripComment(true);
                commentsFragment.setIsArticleComment(false);
                commentsFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "FRAGMENT_COMMENTS");
            }
        });

        lo_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.share(context);
            }
        });
    }

    /**
     * Shows the stored comment count plus one without changing the trip. Repeated calls therefore
     * still show stored plus one; for example, stored 4 shows 5 every time.
     */
    public void updateComments(){
        int newNumberOfComments = Integer.parseInt(getTrip().getNumberOfComments());
        tv_comments.setText(Utils.formatBigNumbers(String.valueOf(newNumberOfComments + 1)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
