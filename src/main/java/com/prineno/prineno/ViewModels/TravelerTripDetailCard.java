/*
 * Shows one trip as a card: cover image, location, owner picture, up to two invited-friend avatars
 * with a "+N" overflow count, and counts of comments, days, kilometres, likes and moments. Every
 * constructor runs init, which caches the child views and the activity's support FragmentManager.
 * bind expects setTrip to have been called first; if the trip is missing, its first access throws
 * and the outer catch in bind only logs it. bind fills the views, fetches the current user's like
 * state, and wires the like, comments and share handlers, plus an options popup that only the
 * trip's owner gets. A like tap goes from hitLike to updatelike, which changes the trip's stored
 * like count and passes the trip to whichever list fragments are attached.
 */
package com.prineno.prineno.ViewModels;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.FragmentManager;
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

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Fragments.FragmentComments;
import com.prineno.prineno.Fragments.FragmentCreateNewMoment;
import com.prineno.prineno.Fragments.FragmentDiscover;
import com.prineno.prineno.Fragments.FragmentDiscoverAll;
import com.prineno.prineno.Fragments.FragmentDiscoverTrips;
import com.prineno.prineno.Fragments.FragmentEditTrip;
import com.prineno.prineno.Fragments.FragmentMyFeed;
import com.prineno.prineno.Fragments.FragmentMyProfile;
import com.prineno.prineno.Fragments.FragmentVisitFriendProfile;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TravelerTripDetailCard extends RelativeLayout
{
    /**
     * Tag for the Log calls in bind's catch blocks.
     */
    private String TAG = "trip detail card";
    /**
     * Set through setTrip and read by bind and by every click and response handler; updatelike
     * changes its like count in place.
     */
    private Trip trip;
    /**
     * Because inflate attaches the layout to this card, the returned root is the card itself.
     */
    private View tripDetailCard;
    /**
     * Cast to AppCompatActivity in init and in the handlers, so the card needs an
     * AppCompatActivity context; any other context makes init throw ClassCastException.
     */
    private Context context;
    private LinearLayout lo_comments, lo_share;
    public ImageView iv_like, iv_trip_invited1_pic, iv_trip_invited2_pic, iv_trip_detail_card_background,
            iv_menu, iv_vaca_owner_pic, iv_options_icon;
    public TextView tv_comments, tv_days_number, tv_km_number, tv_moments_number, tv_trip_location,
            tv_likes, tv_invited_number;
    /**
     * Cached in init. updateFragments searches it, and after a delete it is used when no
     * FRAGMENT_DISCOVER fragment is found.
     */
    private FragmentManager manager;
    /**
     * bind sets this to true when the trip has an end date, and the options popup reads it to
     * decide whether to offer adding a moment.
     */
    private boolean isClosedTrip = false;

    /**
     * Each constructor stores the context before calling init, because init casts it to reach the
     * fragment manager.
     */
    public TravelerTripDetailCard(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public TravelerTripDetailCard(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TravelerTripDetailCard(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();

    }

    /**
     * Inflates card_trip_detail into this layout and keeps references to its children. Two field
     * names differ from their layout ids: the background and the owner picture.
     */
    private void init()
    {
        tripDetailCard = inflate(getContext(), R.layout.card_trip_detail, this);

        iv_trip_detail_card_background = (ImageView) findViewById(R.id.iv_vaca_detail_card_background);
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_options_icon = (ImageView) findViewById(R.id.iv_options_icon);
        iv_like = (ImageView) findViewById(R.id.iv_like);

        tv_trip_location = (TextView) findViewById(R.id.tv_trip_location);
        tv_comments = (TextView) findViewById(R.id.tv_comments);
        tv_days_number = (TextView) findViewById(R.id.tv_days_number);
        tv_km_number = (TextView) findViewById(R.id.tv_km_number);
        tv_moments_number = (TextView) findViewById(R.id.tv_moments_number);
        tv_likes = (TextView) findViewById(R.id.tv_likes);
        tv_invited_number = (TextView) findViewById(R.id.tv_invited_number);

        iv_trip_invited2_pic = (ImageView) findViewById(R.id.iv_trip_invited2_pic);
        iv_trip_invited1_pic = (ImageView) findViewById(R.id.iv_trip_invited1_pic);
        iv_vaca_owner_pic = (ImageView) findViewById(R.id.iv_trip_owner_pic);

        lo_share = (LinearLayout) findViewById(R.id.lo_share);
        lo_comments = (LinearLayout) findViewById(R.id.lo_comments);

        // Taken once here, so every later lookup through this field sees the activity-level
        // fragments only, not any child manager.
        manager = (((AppCompatActivity) context).getSupportFragmentManager());

    }

    /**
     * The whole body sits in one try, so an unexpected failure is logged at error level and leaves
     * the remaining views and handlers unbound. The inner try blocks keep optional parts from
     * stopping the rest.
     */
    @SuppressLint("CheckResult")
    public void bind()
    {
        try
        {
            // A non-null end date marks the trip closed; the options popup then hides its
            // add-moment row.
            if(trip.getEndDate()!=null){
                setClosedTrip(true);
            }

            // Each count is shortened by Utils.formatBigNumbers before display. The like count is
            // a string, and updatelike parses it back with Integer.parseInt.
            tv_comments.setText(Utils.formatBigNumbers(getTrip().getNumberOfComments()));
            tv_days_number.setText(Utils.formatBigNumbers(getTrip().getNumberOfDays()));
            tv_km_number.setText(Utils.formatBigNumbers(getTrip().getNumberOfKilometers()));
            tv_likes.setText(Utils.formatBigNumbers(getTrip().getNumberOfLikes()));
            tv_moments_number.setText(Utils.formatBigNumbers(getTrip().getNumberOfMoments()));

            // Each image load and the location text has its own empty catch, so a missing cover,
            // place or owner picture leaves only that view at its layout default and binding goes
            // on.
            try
            {
                Picasso.with(context).load(getTrip().getCoverWebMobile().getUrl()).into(iv_trip_detail_card_background);
            }
            catch (Exception e)
            {
            }

            try
            {
                tv_trip_location.setText(trip.getPlace().getLocationString());
            }
            catch (Exception e)
            {
            }

            try
            {
                Picasso.with(context).load(getTrip().getOwner().getProfilePictureSmall().getUrl()).into(iv_vaca_owner_pic);
            }
            catch (Exception e)
            {
            }

            try
            {
                // The first invited user fills iv_trip_invited2_pic and the second fills
                // iv_trip_invited1_pic, resized to 100x100 and centre-cropped. Anyone past the
                // second is counted only: with 5 invited, two avatars show and the text reads
                // "+3". A null list throws on size() and is logged at debug level, and no avatars
                // are shown.
                final List<User.Friend> invitedUsers=getTrip().getInvitedUsers();

                // With an empty list nothing is made visible here, so the avatars and the count
                // keep whatever visibility the layout gives them.
                if (invitedUsers.size() > 0)
                {
                    iv_trip_invited2_pic.setVisibility(View.VISIBLE);
                    try
                    {
                        Picasso.with(context).load(invitedUsers.get(0).getProfilePictureSmall().getUrl()).into(iv_trip_invited2_pic);
                    }
                    catch (Exception e)
                    {

                    }
                    if (invitedUsers.size() > 1)
                    {
                        iv_trip_invited1_pic.setVisibility(View.VISIBLE);
                        try
                        {
                            Picasso.with(context).load(invitedUsers.get(1).getProfilePictureSmall().getUrl()).resize(100,100).centerCrop().into(iv_trip_invited1_pic);
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    if (invitedUsers.size() > 2)
                    {
                        tv_invited_number.setVisibility(View.VISIBLE);
                        tv_invited_number.setText("+" + (invitedUsers.size() - 2));
                    }

                }
            }
            catch (Exception e)
            {
                Log.d(TAG, e.toString());
            }

            // Only the owner of the trip gets the options menu
            if(trip.getOwner().get_id().equals(User.getInstance().get_id())){
                // The popup is built anew from options_trip_detail on each tap, so its handlers
                // always capture the current trip and the new popupWindow instance.
                iv_options_icon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        final PopupWindow popupWindow = new PopupWindow(context);


                        final View popupLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.options_trip_detail, null);

                        TextView tv_edit_vaca = popupLayout.findViewById(R.id.tv_edit_vaca);
                        // A closed trip hides the add-moment row; otherwise only that branch wires
                        // its click, so a closed trip's popup offers just edit and delete.
                        if(trip.getEndDate()!=null && isClosedTrip()){
                            LinearLayout lo=popupLayout.findViewById(R.id.addmoment);
                            lo.setVisibility(View.GONE);

                        }else{
                            TextView tv_add_moment= popupLayout.findViewById(R.id.tv_add_moment);

                            RelativeLayout lo_add_moment=popupLayout.findViewById(R.id.lo_add_moment);

                            // Dismisses the popup, then adds FragmentCreateNewMoment over
                            // lo_fragment_container with a back-stack entry, so Back returns to
                            // the screen under it.
                            lo_add_moment.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {

                                    popupWindow.dismiss();

                                    FragmentCreateNewMoment fragmentAddMoment = new FragmentCreateNewMoment();
                                    fragmentAddMoment.setTrip(trip);
                                    ( (AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                                            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                            .add(R.id.lo_fragment_container, fragmentAddMoment, "FRAGMENT_NEW_MOMENT")
                                            .addToBackStack("FRAGMENT_NEW_MOMENT")
                                            .commit();

                                }
                            });


                        }


                        RelativeLayout lo_edit_vaca = popupLayout.findViewById(R.id.lo_edit_trip);

                        lo_edit_vaca.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                popupWindow.dismiss();

                                // The activity's static toolbar is hidden before the edit screen
                                // opens.
                                TravelerMainActivity.toolbar.setVisibility(View.GONE);

                                FragmentEditTrip fragmentEditTrip = new FragmentEditTrip();
                                // Opened the same way as add-moment, with its own tag and
                                // back-stack name.
                                fragmentEditTrip.setTrip(trip);
                                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                                        .add(R.id.lo_fragment_container, fragmentEditTrip, "FRAGMENT_EDIT_TRIP")
                                        .addToBackStack("FRAGMENT_EDIT_TRIP")
                                        .commit();

                            }
                        });



                        RelativeLayout lo_delete_vaca = popupLayout.findViewById(R.id.lo_delete_trip);

                        // Deleting first asks for confirmation. Only the bt_yes response calls the
                        // server; any other response does nothing and the popup stays open.
                        lo_delete_vaca.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {

                                PrinenoDialogs.decisionDialog(context, context.getString(R.string.query_delete_trip), new PrinenoDialogs.DialogResponseListener()
                                {
                                    @Override
                                    public void onDialogResponse(int response)
                                    {
                                        switch (response)
                                        {
                                            case R.id.bt_yes:
                                                WebServices.deleteTrip(context, trip.get_id(), new WebServices.ReturnStringResponse()
                                                {
                                                    @Override
                                                    public void returnStringResponse(String response)
                                                    {
                                                        // Only the exact string "error" counts as failure;
                                                        // any other response is taken as a successful
                                                        // delete.
                                                        if (response.equals("error"))
                                                        {
                                                            PrinenoDialogs.showErrorDialog(context, getResources().getString(R.string.error));
                                                        }
                                                        else
                                                        {
                                                            // On success the popup closes, each list that may
                                                            // still show the trip is refreshed, and then the top
                                                            // back-stack entry is popped.
                                                            popupWindow.dismiss();
                                                            FragmentMyProfile myProfile = (FragmentMyProfile) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_MY_PROFILE");
                                                            FragmentMyFeed myFeed = (FragmentMyFeed) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_MY_FEED");
                                                            // The Discover pages live in FragmentDiscover's pager, under the tags the pager gives them.
                                                            FragmentDiscover discover = (FragmentDiscover) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_DISCOVER");
                                                            // When no discover fragment is found, the lookup
                                                            // falls back to the activity's manager. Positions 0
                                                            // and 1 of the vp_discover pager hold the all and
                                                            // trips pages.
                                                            FragmentManager pages = discover == null ? manager : discover.getChildFragmentManager();
                                                            FragmentDiscoverAll discoverAll = (FragmentDiscoverAll) pages.findFragmentByTag("android:switcher:" + R.id.vp_discover + ":0");
                                                            FragmentDiscoverTrips discoverVacas = (FragmentDiscoverTrips) pages.findFragmentByTag("android:switcher:" + R.id.vp_discover + ":1");
                                                            // Each refresh has its own empty catch, so a
                                                            // fragment that was not found (null) is skipped
                                                            // without blocking the others or the back-stack pop.
                                                            try
                                                            {
                                                                myProfile.onRefresh();
                                                            }catch (Exception e){}
                                                            try
                                                            {
                                                                myFeed.onRefresh();
                                                            }catch (Exception e){}
                                                            try
                                                            {
                                                                discoverAll.onRefresh();
                                                            }catch (Exception e){}
                                                            try
                                                            {
                                                                discoverVacas.onRefresh();
                                                            }catch (Exception e){}
                                                            ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();

                                                        }
                                                    }
                                                });
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                            }
                        });

                        // Focusable so the popup takes key input such as Back. It is sized to
                        // popup_width_big wide and wraps its content in height.
                        popupWindow.setFocusable(true);
                        popupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.popup_width_big));
                        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                        popupWindow.setContentView(popupLayout);
                        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_cards_background));
                        // Shown below the options icon it belongs to.
                        popupWindow.showAsDropDown(iv_options_icon);
                    }
                });

            }
            else
            {
                // Non-owners get INVISIBLE rather than GONE, so the icon keeps its space and the
                // card layout does not shift.
                iv_options_icon.setVisibility(INVISIBLE);
            }


            // Asks the server whether the current user has liked this trip. Any response
            // containing "true" shows the liked icon, a looser test than the exact match in
            // updatelike. The like count is written again from the trip when the answer arrives.
            WebServices.getLike(context,getTrip().get_id(),"/common/likebytrip", new WebServices.ReturnStringResponse()
            {

                @Override
                public void returnStringResponse(String response)
                {
                    if(response.contains("true")){
                        iv_like.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_liked));
                    }else{
                        iv_like.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_like1));
                    }
                    tv_likes.setText(Utils.formatBigNumbers(getTrip().getNumberOfLikes()));
                }
            });
            iv_like.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Sends a like toggle for this trip as type "trip"; the server's answer
                    // decides the icon and count in updatelike.
                    hitLike(getTrip().get_id(),"trip","/common/triplike",iv_like,tv_likes);
                }
            });

            lo_comments.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Opens comments as a dialog fragment, flagged as trip comments rather than
                    // article comments.
                    FragmentComments fComments= new FragmentComments();
                    fComments.setTrip(getTrip());
                    fComments.setIsTripComment(true);
                    fComments.setIsArticleComment(false);
                    fComments.show(((AppCompatActivity)context).getSupportFragmentManager(),"FRAGMENT_COMMENTS");

                }
            });

            lo_share.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Only the context is passed, so the share does not depend on this trip's
                    // data.
                    Utils.share(context);
                }
            });


        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }



    }
    /**
     * Sends the toggle and hands the raw result string to updatelike once it arrives.
     */
    private void hitLike(String id, String type, String path, final ImageView icon_like, final TextView num_like) {
        WebServices.hitLike(context, id, type, path, new WebServices.ReturnStringResponse() {

            @Override
            public void returnStringResponse(String result) {


                updatelike(icon_like, num_like, result);

            }
        });
    }

    /**
     * Shows the trip's stored comment count again, for callers that have changed that count.
     */
    public void updateComments()
    {
        tv_comments.setText(Utils.formatBigNumbers(getTrip().getNumberOfComments()));
    }

    /**
     * Only the exact result "true" counts as liked and adds one; any other result counts as
     * unliked and subtracts one, but never below zero. For example, a stored "12" with result
     * "false" gives "11", and a stored "0" gives "0". The trip is updated along with the views,
     * and then the attached fragments are told. A count that is not a plain integer string makes
     * parseInt throw.
     */
    public void updatelike(ImageView icon_like, TextView num_like, String result)
    {

        if (result.equals("true")) {

            // The new count comes from the trip's stored count, as the shown text may be
            // shortened, e.g. 1.2K; "12" becomes "13".
            num_like.setText(Utils.formatBigNumbers((Integer.parseInt(getTrip().getNumberOfLikes()) + 1 )+""));
            icon_like.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_liked));
            getTrip().setNumberOfLikes(String.valueOf(Integer.parseInt(getTrip().getNumberOfLikes())+ 1));
        } else {
            // Clamp: a stored count of 0 or less is shown and stored as "0" instead of going
            // negative.
            if(Integer.parseInt(getTrip().getNumberOfLikes())<1){
                num_like.setText("0");
                getTrip().setNumberOfLikes("0");
            }else{
                num_like.setText(Utils.formatBigNumbers(((Integer.parseInt(getTrip().getNumberOfLikes()) - 1)+"")));
                getTrip().setNumberOfLikes(String.valueOf(Integer.parseInt(getTrip().getNumberOfLikes()) - 1));

            }


            icon_like.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_like1));

        }
        // Runs after either branch, so the other lists pick up the new count and icon state.
        updateFragments();
    }

    /**
     * Looks up five fragments by fixed tags in the activity-level manager and passes each one that
     * is attached the updated trip; a null check skips any that are absent.
     */
    private void updateFragments()
    {
        FragmentMyProfile myprofile = (FragmentMyProfile) manager.findFragmentByTag("FRAGMENT_MY_PROFILE");
        if (myprofile != null)
        {
            myprofile.refreshTripComment(getTrip());
        }
        FragmentMyFeed myFeed = (FragmentMyFeed) manager.findFragmentByTag("FRAGMENT_MY_FEED");
        if (myFeed != null)
        {
            myFeed.refreshTripComments(getTrip());
        }
        FragmentDiscoverAll allFragment = (FragmentDiscoverAll) manager.findFragmentByTag("FRAGMENT_DISCOVER_ALL");
        if (allFragment != null)
        {
            allFragment.refreshTripComment(getTrip());
        }
        FragmentDiscoverTrips vacaFragment = (FragmentDiscoverTrips) manager.findFragmentByTag("FRAGMENT_DISCOVER_TRIPS");
        if (vacaFragment != null)
        {
            vacaFragment.refreshTripComment(getTrip());
        }

        FragmentVisitFriendProfile fvp = (FragmentVisitFriendProfile) manager.findFragmentByTag("FRAGMENT_VISIT");

        if (fvp != null)
        {
            fvp.refreshTripComment(getTrip());
        }
    }

    public Trip getTrip(){
        return trip;
    }
    public void setTrip(Trip trip){
        this.trip=trip;
    }

    /**
     * Read by the options popup, together with the end date, to decide whether add-moment is
     * shown.
     */
    public boolean isClosedTrip()
    {
        return isClosedTrip;
    }

    public void setClosedTrip(boolean closedTrip)
    {
        isClosedTrip = closedTrip;
    }

    /**
     * Only delegates to RelativeLayout and adds no drawing of its own.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }
}
