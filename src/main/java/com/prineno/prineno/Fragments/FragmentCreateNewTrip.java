/*
 * Provides the screen for composing a new trip: the user enters a title, a description with
 * hashtags, a destination picked in a dialog and a cover image, and chooses categories and invited
 * friends in screens opened on top of this one. Those screens, and the host activity, push results
 * back through the public setters, handleActivityResult and handlePermissionsResult, which update
 * labels, flags and rows. Save and draft buttons validate different field sets, then saveTrip
 * builds one JSON object and hands it, with the cover bitmap and file path, to
 * WebServices.saveTrip. Selection state is shared through static members of TravelerMainActivity
 * and this class, and onDestroy resets it. onAttach must run before onCreate, and onCreateView
 * before any setter, because they rely on the stored context and bound views.
 */
package com.prineno.prineno.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.LoadImageAsynT;
import com.prineno.prineno.Utilities.MediaAquUtils;
import com.prineno.prineno.Utilities.PermissionHelper;
import com.prineno.prineno.Utilities.Utils;
import com.prineno.prineno.ViewModels.GroupTripView;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCreateNewTrip extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout fg_new_vacation;
    private TextView tv_main_destination, tv_categories;
    private EditText et_vaca_title, et_trip_description;
    private ImageView iv_new_vaca_picture;
    private ImageButton iv_add_picture_button;
    private CardView card_invitations;
    private LinearLayout invited_container;
    private GroupTripView section;
    /**
     * Set by the image loader callback and cleared when the edit icon is tapped; saveTrip sends
     * whatever it holds, null included.
     */
    public Bitmap coverImageBitmap;
    private PrinenoDialogs dialogs;
    private FragmentManager manager;
    /**
     * Derived by Utils.getPlaceId once a destination is chosen; stays null until then.
     */
    private String placeId;
    /**
     * Gate the save buttons: checkDraftFields needs categorySelected, and checkFields also needs
     * isPictureLoaded.
     */
    private boolean categorySelected = false, isPictureLoaded = false;
    /**
     * File path reported by the image loader, sent along with the bitmap in saveTrip.
     */
    private String path = null;
    private String TAG = "New_trip";
    private ImageButton icon_edit_profile;
    /**
     * Colors hashtags in the description field; saveTrip reads the tags back from it.
     */
    private HashTagHelper helper;
    /**
     * Static, so the list outlives this fragment instance and is visible to other classes through
     * getInvitedFriendsList.
     */
    public static List<User.Friend> invitedFriendsList; // List with the friends selected to be invited
    /**
     * Captured in onAttach; onCreate and most handlers cast it to AppCompatActivity or Activity,
     * so the host must be one.
     */
    private Context context;

    /**
     * Category titles sent as "categories"; setCategories replaces it rather than appending, and
     * it starts empty.
     */
    private JSONArray categoriesArray = new JSONArray();

    public FragmentCreateNewTrip() {
        // Required empty public constructor.
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used to open the category and invite screens and to find the navigation bar and
        // edit-profile fragments by tag.
        manager = ((AppCompatActivity) context).getSupportFragmentManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared selections on the activity so the next new-trip screen starts empty.
        TravelerMainActivity.setInvitedFriends(null);
        TravelerMainActivity.setTripCategoryList(null);
        TravelerMainActivity.setCategoryMap(new HashMap<>());
        FragmentEditProfile fragmentEditProfile = (FragmentEditProfile) manager.findFragmentByTag("FRAGMENT_EDIT_PROFILE");
        // The toolbar is shown again only when the edit-profile screen is not present.
        if(fragmentEditProfile == null){
            TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
        }

        // Undoes the highlight set by colorCreate in onCreateView.
        returnToButtonColor();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_create_new_trip, container, false);

        ((AppCompatActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        fg_new_vacation = (LinearLayout) view.findViewById(R.id.fg_new_vacation);

        invited_container = (LinearLayout) view.findViewById(R.id.invited_container);

        // DIALOGS
        this.dialogs = new PrinenoDialogs(getActivity());

        // BUTTONS
        iv_add_picture_button = (ImageButton) view.findViewById(R.id.iv_add_media_button);
        iv_add_picture_button.setOnClickListener(this);

        icon_edit_profile = (ImageButton) view.findViewById(R.id.icon_edit_profile);
        icon_edit_profile.setOnClickListener(this);

        iv_new_vaca_picture = (ImageView) view.findViewById(R.id.iv_trip_cover);

        // TOGGLE BUTTON
        SwitchCompat soloGroupToggle = (SwitchCompat) view.findViewById(R.id.switchCompat);

        soloGroupToggle.setOnCheckedChangeListener(this);

        // LAYOUTS
        view.findViewById(R.id.lo_destination).setOnClickListener(this);
        card_invitations = (CardView) view.findViewById(R.id.card_invitations);
        tv_main_destination = (TextView) view.findViewById(R.id.tv_trip_location);
        tv_categories = (TextView) view.findViewById(R.id.tv_categories);

        // EDIT TEXTS
        et_vaca_title = (EditText) view.findViewById(R.id.et_trip_title);
        et_trip_description = (EditText) view.findViewById(R.id.et_trip_description);

        section = (GroupTripView) view.findViewById(R.id.owner);

        view.findViewById(R.id.tv_add_title).setOnClickListener(this);

        // SAVE TEXT VIEWS
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_new_vacation).setOnClickListener(this);
        view.findViewById(R.id.tv_draft).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);

        // Check storage and camera permissions
        PermissionHelper.hasPermissionWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        // Static snapshots taken each time the view is created; handlePermissionsResult does not
        // update them.
        PermissionHelper.hasPermissionRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        PermissionHelper.cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        et_vaca_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The GO key clears focus and hides the keyboard, and returning true consumes the
                // action; other actions return false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // hide virtual keyboard
                    et_vaca_title.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_vaca_title.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // IMAGE VIEWS
        view.findViewById(R.id.iv_add_category).setOnClickListener(this);
        view.findViewById(R.id.iv_add_friends).setOnClickListener(this);

        // A null listener means hashtags are only colored, not clickable.
        helper = HashTagHelper.Creator.create(getResources().getColor(R.color.colorPrimary), null);

        helper.handle(et_trip_description);
        // Highlights the create entry in the navigation bar, if that fragment exists.
        colorCreate();

        return view;
    }

    private void colorCreate() {
        NavigationBarFragment navigationBarFragment = (NavigationBarFragment) manager.findFragmentByTag("NAVIGATION_BAR_FRAGMENT");
        if (navigationBarFragment != null) {
            navigationBarFragment.colorCreate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_edit_profile:
                // Drops the current cover so saveTrip sends none until a new image arrives through
                // handleActivityResult.
                coverImageBitmap = null;
                // The picked image comes back through the host to handleActivityResult.
                MediaAquUtils.showImageGetPopUp(icon_edit_profile, context, 0);
                break;
            case R.id.iv_add_media_button:
                MediaAquUtils.showImageGetPopUp(iv_add_picture_button, context, 0);
                break;
            case R.id.lo_destination:
                dialogs.showDestinationDialog((AppCompatActivity) getActivity(), new PrinenoDialogs.ReturnSearchResults() {
                    @Override
                    public void returnSearchResults(String name, String placeid) {
                        // Label and placeId change only when both values are non-null, so a
                        // cancelled search keeps the earlier destination.
                        if (name != null && placeid != null) {
                            tv_main_destination.setVisibility(View.VISIBLE);
                            tv_main_destination.setText(name);
                            placeId = Utils.getPlaceId(placeid, name);
                        }
                    }
                });
                break;
            case R.id.tv_add_title:
                et_vaca_title.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_add_category:
                openCategoriesFragment();
                break;
            case R.id.iv_add_friends:
                openInviteFragment();
                break;
            case R.id.tv_cancel:
                // Clears the activity's invited friends before leaving, so they are not carried
                // into a later screen.
                TravelerMainActivity.setInvitedFriends(null);
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_draft:
                // A draft needs destination, title and category; a full save additionally needs a
                // loaded picture.
                if (checkDraftFields()) {
                    saveTrip(true);
                } else {
                    complain(true);
                }
                break;
            case R.id.tv_save:
                if (checkFields()) {
                    saveTrip(false);
                } else {
                    complain(false);
                }
                break;
        }
    }

    /**
     * Both the draft and full-save paths show the same missing-fields dialog.
     */
    private void complain(boolean draft) {
        PrinenoDialogs.showErrorDialog(context, "MISSING_FIELDS");
    }

    private boolean checkFields() {
        // Trimming makes whitespace-only text count as empty; the destination is checked by its
        // label text, not by placeId.
        return tv_main_destination.getText().toString().trim().length() > 0
                && et_vaca_title.getText().toString().trim().length() > 0
                && isPictureLoaded
                && categorySelected;
    }

    private boolean checkDraftFields() {
        return tv_main_destination.getText().toString().trim().length() > 0
                && et_vaca_title.getText().toString().trim().length() > 0
                && categorySelected;
    }

    private void openInviteFragment() {
        FragmentInviteToTrip fragment = new FragmentInviteToTrip();
        // The screen is added on top, not replaced, so this fragment and its views stay alive, and
        // back returns here.
        manager.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.lo_fragment_container, fragment, "FRAGMENT_INVITE").addToBackStack("FRAGMENT_INVITE").commit();
        // Clears the invitee rows so setInvitedFriendsList rebuilds them instead of appending
        // duplicates.
        invited_container.removeAllViews();
    }

    private void openCategoriesFragment() {
        FragmentSelectCategory fragment = new FragmentSelectCategory();
        manager.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.lo_fragment_container, fragment, "FRAGMENT_CATEGORY_LIST").addToBackStack("FRAGMENT_CATEGORY_LIST").commit();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        Log.d(TAG, "onCheckedChanged() OPEN ");
        switch (compoundButton.getId()) {
            case R.id.switchCompat:
                // Switching on only shows the group warning dialog. Switching off hides the card,
                // removes the rows and nulls the activity list. saveTrip then gets a null list;
                // calling size() on it throws, the error is caught, and "invitedUsers" is sent
                // empty.
                if (b) {
                    dialogs.showGroupWarningDialog((AppCompatActivity) getActivity());
                } else {
                    card_invitations.setVisibility(View.GONE);
                    invited_container.removeAllViews();
                    TravelerMainActivity.setInvitedFriends(null);
                }
                break;
        }
    }

    /**
     * true hides the whole form, false shows it again.
     */
    public void hide(boolean enable) {
        if (enable) {
            fg_new_vacation.setVisibility(View.GONE);
        } else {
            fg_new_vacation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a label with a trailing comma, for example Beach and Food give "Beach,Food," in the
     * map's iteration order. The same titles go into categoriesArray and categorySelected is set.
     * An empty map clears the label, the flag and the array.
     */
    public void setCategories(HashMap<String, Moment.Category> map) {
        if (map.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<String, Moment.Category> entry : map.entrySet()) {
                stringBuilder.append(entry.getValue().getTitle());
                stringBuilder.append(",");
            }
            tv_categories.setText(stringBuilder);
            categorySelected = true;

            categoriesArray = new JSONArray();
            for (Map.Entry<String, Moment.Category> entry : map.entrySet()) {
                categoriesArray.put(entry.getValue().getTitle());
            }

        } else {
            tv_categories.setText("");
            categorySelected = false;
            categoriesArray = new JSONArray();
        }
    }

    /**
     * Updates only the label, not categorySelected or categoriesArray, from the entries marked
     * selected. Beach and Food give "Beach, Food, ", trimmed to "Beach, Food"; a lone Beach gives
     * "Beach " trimmed to "Beach"; none gives "". A null list throws, is caught and logged, and
     * leaves the label unchanged.
     */
    public void setTripCategoryList(List<Moment.Category> list) {
        try {
            List<Moment.Category> categories = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSelected()) {
                    categories.add(list.get(i));
                }
            }
            StringBuffer sb = new StringBuffer();
            String separator;
            if (categories.size() > 1) {
                separator = ", ";
            } else {
                separator = " ";
            }
            for (int j = 0; j < categories.size(); j++) {
                sb.append(categories.get(j).getTitle() + separator);
                if (j == categories.size() - 1) {
                    // Drop the trailing separator
                    sb.replace(sb.length() - separator.length(), sb.length(), "");
                }
            }
            tv_categories.setText(sb.toString());
        } catch (Exception e) {
            Log.w(TAG, "No categories found.");
        }
    }


    public static List<User.Friend> getInvitedFriendsList() {
        return invitedFriendsList;
    }

    /**
     * Stores the list statically, then adds one row per friend whose isInvited is true, after the
     * rows already in invited_container. A failed picture lookup is logged and the row is still
     * added. A null list throws at size() and is caught as "no users invited".
     */
    public void setInvitedFriendsList(List<User.Friend> invitedFriendsList) {
        FragmentCreateNewTrip.invitedFriendsList = invitedFriendsList;
        try {
            List<User.Friend> list = FragmentCreateNewTrip.getInvitedFriendsList();
            Log.d("invited list", "" + list.size());
            for (User.Friend friend : list) {
                GroupTripView friendView = new GroupTripView(getActivity());
                friendView.setUser(friend);

                friendView.setProfileName(friend.getFirstName());
                try {
                    friendView.setPictureUrl(friend.getProfilePictureSmall().getUrl());
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
                if (friend.isInvited()) {
                    friendView.populate();
                    invited_container.addView(friendView);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "No users invited found.");
        }
    }

    /**
     * Shows the invitation card with the current user as "Owner". It hides the row's options icon
     * so the owner has no menu, and keeps the row without a picture if the lookup fails.
     */
    public void showOwner(boolean b) {
        card_invitations.setVisibility(View.VISIBLE);
        section.setProfileName(User.getInstance().getFirstName());
        section.setProfileType("Owner");
        section.setUser(User.getInstance());
        ImageView iv_options_icon = (ImageView) section.findViewById(R.id.iv_options_icon);
        iv_options_icon.setVisibility(View.INVISIBLE);
        try {
            section.setPictureUrl(User.getInstance().getProfilePictureSmall().getUrl());
        } catch (Exception e) {
            Log.w(TAG, "No user picture");
        }
        section.populate();
    }

    /**
     * Collects the ids of admins and friends whose isInvited is true from the activity's lists. A
     * null list throws, the error is caught, and its array stays empty. The hashtags from the
     * description, the title, description, categories, placeId and draft flag go into one JSON
     * object for WebServices.saveTrip.
     */
    public void saveTrip(final boolean isDraft) {
        JSONArray invitedAdminIds = new JSONArray();
        try {
            if (TravelerMainActivity.getTripAdmins().size() > 0) {
                for (int i = 0; i < TravelerMainActivity.getTripAdmins().size(); i++) {
                    if (TravelerMainActivity.getTripAdmins().get(i).isInvited()) {
                        invitedAdminIds.put(TravelerMainActivity.getTripAdmins().get(i).get_id());
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        JSONArray list_tags = new JSONArray();
        List<String> list_hash = helper.getAllHashTags();
        if (list_hash.size() > 0) {
            for (int i = 0; i < list_hash.size(); i++) {
                list_tags.put(list_hash.get(i));
                Log.e(TAG, list_hash.get(i));
            }
        }

        JSONArray invitedFriendsIds = new JSONArray();
        try {
            if (TravelerMainActivity.getInvitedFriends().size() > 0) {
                for (int i = 0; i < TravelerMainActivity.getInvitedFriends().size(); i++) {
                    if (TravelerMainActivity.getInvitedFriends().get(i).isInvited()) {
                        invitedFriendsIds.put(TravelerMainActivity.getInvitedFriends().get(i).get_id());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        try {
            JSONObject json = new JSONObject()
                    .put("title", et_vaca_title.getText().toString())
                    .put("description", et_trip_description.getText().toString())
                    .put("categories", categoriesArray)
                    .put("placeId", this.placeId)
                    .put("draft", isDraft)
                    .put("invitedAdmins", invitedAdminIds)
                    .put("invitedUsers", invitedFriendsIds)
                    .put("tags", list_tags);
            WebServices.saveTrip(context, json, coverImageBitmap, path);
        } catch (Exception e) {
            Log.e(TAG, "saveTrip() cant save");
            Log.e(TAG, e.toString());

            Utils.isGooglePlayServicesAvailable((AppCompatActivity) context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the next screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_vaca_title.getWindowToken(), 0);
    }

    /**
     * Only RESULT_OK starts loading; the loader gets mode 1 when requestCode equals
     * Constants.REQUEST_WRITE_STORAGE, otherwise 0.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "handleActivityResult() requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

        if (resultCode == Activity.RESULT_OK) {

            // Request code 112 is the gallery pick
            LoadImageAsynT imageAsynT = new LoadImageAsynT(context, iv_new_vaca_picture, requestCode == Constants.REQUEST_WRITE_STORAGE ? 1 : 0, new LoadImageAsynT.ReturnBitmapListener() {
                @Override
                public void OnReturnBitmap(Bitmap b, String inPath) {
                    // Besides storing the bitmap, this swaps the picker for the edit icon and sets
                    // isPictureLoaded, which checkFields requires.
                    saveCoverImageInBuffer(b);
                    getView().findViewById(R.id.lo_image_selector).setVisibility(View.INVISIBLE);
                    icon_edit_profile.setVisibility(View.VISIBLE);
                    isPictureLoaded = true;
                    path = inPath;
                }
            });

            // If data is null, data.getData() throws before execute runs, so the task has not
            // started and can still be executed with the image from
            // MediaAquUtils.getImageFromResult.
            try {
                imageAsynT.execute(data.getData());
            } catch (Exception e) {
                Log.e(TAG, "handleActivityResult() camera returned null data, error: " + e.getMessage());
                // Fall back to the image resolved from the result
                imageAsynT.execute(MediaAquUtils.getImageFromResult(context, resultCode, data));
            }
        }
    }

    /**
     * On a grant of the first permission, the gallery or camera opens for the matching request; an
     * empty or denied result does nothing.
     */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_WRITE_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MediaAquUtils.openGallerySingle((Activity) context);
                }
                break;
            case Constants.REQUEST_WRITE_STORAGE_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MediaAquUtils.openCamera((Activity) context);
                }
        }
    }

    private void saveCoverImageInBuffer(Bitmap image) {
        coverImageBitmap = image;
    }

    /**
     * Restores the navigation bar color, doing nothing if that fragment is not found.
     */
    private void returnToButtonColor() {
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        NavigationBarFragment navigationBarFragment = (NavigationBarFragment) fragmentManager.findFragmentByTag("NAVIGATION_BAR_FRAGMENT");
        if (navigationBarFragment != null) {
            navigationBarFragment.returnToOriginalColor();
        }
    }
}
