/*
 * A row that shows one member of a group trip: name, type and small profile picture, with an
 * options icon that opens a popup for removing that member from the trip. Callers set the user,
 * name and type through the setters and then call populate(), which fills the views and wires the
 * icon. Removal changes the static tripAdmins and invitedFriends collections held by
 * TravelerMainActivity and then hides this row, so other screens that read those collections see
 * the change.
 */
package com.prineno.prineno.ViewModels;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.text.WordUtils;

public class GroupTripView extends LinearLayout implements View.OnClickListener {

    /**
     * Log tag for picture-loading failures caught in populate.
     */
    private String TAG = "Group trip view";

    /**
     * Root returned by inflate in init; because the layout is inflated into this view, it is this
     * row itself, so hiding it hides the whole row.
     */
    private View section;
    private TextView tv_profile_name, tv_profile_type;
    private ImageView iv_user_picture, iv_options_icon,iv_menu;
    private User user;
    private String profileName, profileType, pictureUrl;
    private int userType;
    private Context context;

    /**
     * Reassigned on every popup, so it always refers to the remove row of the most recent popup.
     */
    private RelativeLayout lo_make_admin,lo_remove_from_trip;

    public GroupTripView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public GroupTripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GroupTripView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * findViewById searches this view's own hierarchy, which holds the layout's children once
     * inflate has attached them.
     */
    private void init(){
        section = inflate(getContext(), R.layout.section_group_trip, this);

        tv_profile_name = (TextView) findViewById(R.id.tv_profile_name);
        tv_profile_type = (TextView) findViewById(R.id.tv_profile_type);
        iv_user_picture = (ImageView) findViewById(R.id.iv_user_picture);
        iv_options_icon = (ImageView) findViewById(R.id.iv_options_icon);
    }

    public void populate() {

        // WordUtils.capitalize uppercases the first letter of each whitespace-separated word, for
        // example "anna maria" becomes "Anna Maria"; a null name stays null.
        tv_profile_name.setText(WordUtils.capitalize(getProfileName()));


        // An exception while building the request, such as a null user or a missing small picture,
        // is only logged, leaving the image as it was so the rest of populate still runs.
        try {

            Picasso.with(getContext()).load(getUser().getProfilePictureSmall().getUrl()).into(iv_user_picture);

        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        tv_profile_type.setText(getProfileType());

        // The listener is set here rather than in init, so the options icon does nothing until
        // populate has been called.
        iv_options_icon.setOnClickListener(this);


    }


    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }



    @Override
    public void onClick(View view) {

        // Only the options icon is registered with this listener.
        if (view.getId() == R.id.iv_options_icon){

            showPopUp(section);

        }

    }

    /**
     * Builds a new popup from options_invite on every call and anchors it below the options icon;
     * being focusable, it takes input until dismissed.
     */
    private void showPopUp(final View section) {

        // The user set on this row must be a User.Friend, otherwise the cast throws as soon as the
        // icon is tapped.
        final User.Friend friend = (User.Friend) getUser();

        final PopupWindow popupWindow = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.options_invite, null);

        TextView view = (TextView) customView.findViewById(R.id.tv_remove);

        popupWindow.setFocusable(true);
        popupWindow.setWidth(context.getResources().getDimensionPixelSize(R.dimen.popup_width_big));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(customView);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_cards_background));
        popupWindow.showAsDropDown(iv_options_icon);
        lo_remove_from_trip = (RelativeLayout) customView.findViewById(R.id.lo_remove_from_trip);
        lo_remove_from_trip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user is first dropped from the shared admin list, then the matching invited
                // friend is found with indexOf and marked as no longer invited.
                TravelerMainActivity.tripAdmins.remove(getUser());

                TravelerMainActivity.invitedFriends.get(TravelerMainActivity.invitedFriends.indexOf(friend)).setInvited(false);
                // section is this row, so it collapses inside its parent and takes no space.
                section.setVisibility(GONE);

                popupWindow.dismiss();
            }
        });
    }
}
