/*
 * Edits an existing trip: the host passes a Trip through setTrip, and onCreateView and
 * onViewCreated fill the title, description, destination, group switch, cover image and categories
 * from it. Taps on the form open a destination dialog, or a category or invite picker added over
 * lo_fragment_container, while setCategories and the invited-friends and admin lists kept
 * statically in TravelerMainActivity carry choices back. Cover pictures arrive through
 * handleActivityResult and handlePermissionsResult, public methods that are not framework
 * overrides, so the host must forward those results. Save and draft validate the form, then
 * updateTrip builds one JSONObject and passes it, with any new cover bitmap, to
 * WebServices.updateTrip; onDestroy resets the shared activity state.
 */
package com.prineno.prineno.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.LoadImageAsynT;
import com.prineno.prineno.Utilities.MediaAquUtils;
import com.prineno.prineno.Utilities.PermissionHelper;
import com.prineno.prineno.Utilities.Utils;
import com.prineno.prineno.ViewModels.GroupTripView;
import com.squareup.picasso.Picasso;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable view in the form and as the change listener of
 * the group switch, dispatching on view id.
 */
public class FragmentEditTrip extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context context;
    private TextView tv_new_vacation;
    private ImageButton iv_add_picture_button, icon_edit_profile;
    private SwitchCompat sw_isGroup;
    private static String mCurrentPhotoPath;
    private LinearLayout invited_container;
    private GroupTripView section;
    private EditText et_vaca_title, et_trip_description;
    private PrinenoDialogs dialogs;
    private FragmentManager manager;
    private TextView tv_add_title, tv_add_picture, tv_main_destination, tv_categories;
    private CardView card_invitations;
    /**
     * placeId starts as the trip's own place id and is replaced when a destination is picked; path
     * is the file path of the last loaded cover, sent along with the bitmap.
     */
    private String placeId, path;
    private Trip trip;
    /**
     * Starts true, so checkFields does not demand a new picture when editing; handleActivityResult
     * is the only other place that sets it.
     */
    private boolean isPictureLoaded = true;
    /**
     * Static, so the list outlives this fragment instance; setInvitedFriendsList replaces it and
     * draws from it.
     */
    public static List<User.Friend> invitedFriendsList;
    /**
     * Null means no new cover was chosen; updateTrip derives its picLoaded flag from this.
     */
    public Bitmap coverImageBitmap = null;
    private ImageView iv_trip_cover;
    private String TAG = "Edit trip";
    /**
     * Starts true; setCategories sets it false for an empty selection, and then both checkFields
     * and checkDraftFields fail.
     */
    private boolean categorySelected = true;
    /**
     * Category titles sent as the "categories" field by updateTrip.
     */
    private JSONArray categoriesArray = new JSONArray();
    /**
     * Category copies keyed by category id, shared with the activity so the picker can start from
     * them.
     */
    private HashMap<String, Moment.Category> categoryMap = new HashMap<>();
    private HashTagHelper helper;
    /**
     * Seeded from the trip's existing tags, then replaced by the tags found in the description
     * when updateTrip runs.
     */
    private List<String> allHashTags = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later casts: onCreate and other methods treat it as an AppCompatActivity, so
        // the host must be one.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used to add the category picker over this form.
        manager = ((AppCompatActivity) context).getSupportFragmentManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the activity toolbar and empties the shared invited, category list and category
        // map state, so the next screen does not start with this trip's selections.
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
        TravelerMainActivity.setInvitedFriends(new ArrayList<User.Friend>());
        TravelerMainActivity.setTripCategoryList(new ArrayList<>());
        TravelerMainActivity.setCategoryMap(new HashMap<String, Moment.Category>());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the create-trip layout; onViewCreated swaps the header text and picture controls
        // for edit mode.
        View view = inflater.inflate(R.layout.fragment_create_new_trip, container, false);
        ((AppCompatActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        invited_container = (LinearLayout) view.findViewById(R.id.invited_container);

        dialogs = new PrinenoDialogs(getActivity());

        iv_add_picture_button = (ImageButton) view.findViewById(R.id.iv_add_media_button);
        iv_add_picture_button.setOnClickListener(this);
        icon_edit_profile = (ImageButton) view.findViewById(R.id.icon_edit_profile);
        icon_edit_profile.setOnClickListener(this);
        iv_trip_cover = (ImageView) view.findViewById(R.id.iv_trip_cover);
        sw_isGroup = (SwitchCompat) view.findViewById(R.id.switchCompat);
        sw_isGroup.setOnCheckedChangeListener(this);
        view.findViewById(R.id.lo_destination).setOnClickListener(this);
        card_invitations = (CardView) view.findViewById(R.id.card_invitations);
        tv_add_title = (TextView) view.findViewById(R.id.tv_add_title);
        tv_add_picture = (TextView) view.findViewById(R.id.tv_add_picture);
        tv_main_destination = (TextView) view.findViewById(R.id.tv_trip_location);
        tv_categories = (TextView) view.findViewById(R.id.tv_categories);
        et_vaca_title = (EditText) view.findViewById(R.id.et_trip_title);
        et_trip_description = (EditText) view.findViewById(R.id.et_trip_description);
        section = (GroupTripView) view.findViewById(R.id.owner);
        tv_add_title.setOnClickListener(this);
        tv_new_vacation = (TextView) view.findViewById(R.id.tv_new_vacation);
        tv_new_vacation.setOnClickListener(this);

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_draft).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);

        // Reads the trip directly, so setTrip must have been called before the view is created.
        placeId = trip.getPlace().getPlaceId();

        // Records the current storage and camera grants into static PermissionHelper flags.
        PermissionHelper.hasPermissionWrite = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        PermissionHelper.hasPermissionRead = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        PermissionHelper.cameraPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        et_vaca_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The GO key drops focus and hides the keyboard; returning true consumes it, while
                // any other action returns false and keeps default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    et_vaca_title.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_vaca_title.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        et_trip_description.setText(trip.getDescription());
        view.findViewById(R.id.iv_add_category).setOnClickListener(this);
        view.findViewById(R.id.iv_add_friends).setOnClickListener(this);
        // Highlights hashtags typed in the description in colorPrimary; updateTrip later reads
        // them back through the same helper.
        helper = HashTagHelper.Creator.create(getResources().getColor(R.color.colorPrimary), null);
        helper.handle(et_trip_description);
        getHashTags();

        return view;
    }

    /**
     * Copies the label of each tag already on the trip into allHashTags.
     */
    private void getHashTags() {
        if (trip.getTags().size() > 0){
            for (int i = 0; i < trip.getTags().size(); i++){
                allHashTags.add(trip.getTags().get(i).getLabel());
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment pauses, so it does not stay open over the next
        // screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_vaca_title.getWindowToken(), 0);
    }


    @Override
    @SuppressLint("CheckResult")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title fills both the header label and the editable field.
        tv_add_title.setText(getTrip().getTitle());
        et_vaca_title.setText(getTrip().getTitle());
        // The listener is already attached, so when this changes the switch to checked it also
        // runs onCheckedChanged and shows the owner card.
        sw_isGroup.setChecked(getTrip().isGroupTrip());
        tv_new_vacation.setText(getString(R.string.edit_trip));
        try {
            // getPlace or its location string may fail; the catch logs it and leaves the
            // destination blank.
            tv_main_destination.setText(getTrip().getPlace().getLocationString());
        } catch (Exception e) {
            Log.e(TAG, "No main destination found");
        }
        // Edit mode hides the add-picture controls and shows the edit icon, since the existing
        // cover is loaded below.
        iv_add_picture_button.setVisibility(View.GONE);
        iv_add_picture_button.setVisibility(View.INVISIBLE);
        icon_edit_profile.setVisibility(View.VISIBLE);
        tv_add_picture.setVisibility(View.GONE);
        try {
            // Any exception, such as a trip without a mobile cover, is swallowed and the cover
            // view stays empty.
            Picasso.with(context).load(getTrip().getCoverMobile().getUrl()).into(iv_trip_cover);
        } catch (Exception e) {
        }
        // Invited friends are fetched and drawn only for group trips.
        if (sw_isGroup.isChecked()) {
            drawInvitedFriends();
        }
        drawCategories();
    }

    /**
     * Copies each trip category, marked selected and keyed by id, into categoryMap, and shares the
     * map through TravelerMainActivity. Titles are joined with ", ", so Food and Hiking read
     * "Food, Hiking". Their titles go into categoriesArray, which updateTrip sends.
     */
    private void drawCategories() {
        try {
            List<Moment.Category> categories = getTrip().getCategories();
            // An empty list leaves the label, map and array untouched; any exception is printed
            // and the rest skipped.
            if (categories.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < categories.size(); i++) {
                    // A fresh Category is built for each entry, so marking it selected does not
                    // touch the trip's own category objects.
                    Moment.Category category = new Moment.Category();
                    category.set_id(categories.get(i).get_id());
                    category.setTitle(categories.get(i).getTitle());
                    category.setSelected(true);
                    categoryMap.put(categories.get(i).get_id(), category);
                    categoriesArray.put(categories.get(i).getTitle());
                    if (i > 0) {
                        builder.append(", ");
                    }
                    builder.append(categories.get(i).getTitle());
                }
                tv_categories.setText(builder);
                TravelerMainActivity.setCategoryMap(categoryMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's friends asynchronously, marks each friend whose id matches one of the
     * trip's invited users, then hands the marked list to setInvitedFriendsList for drawing and to
     * the activity for updateTrip. For invited ids [a] and friends [a, b], only a is marked.
     */
    private void drawInvitedFriends() {
        showOwner(true);
        WebServices.getUserFriends(context, new WebServices.ReturnFriendsList() {
            @Override
            public void returnFriendsList(List<User.Friend> friendsList) {
                for (int i = 0; i < getTrip().getInvitedUsers().size(); i++) {
                    for (int j = 0; j < friendsList.size(); j++) {
                        if (friendsList.get(j).get_id().equals(getTrip().getInvitedUsers().get(i).get_id())) {
                            friendsList.get(j).setInvited(true);
                        }
                    }
                }
                setInvitedFriendsList(friendsList);
                TravelerMainActivity.setInvitedFriends(friendsList);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_edit_profile:
                // The old bitmap is cleared first, so if the picker is cancelled updateTrip sends
                // no new cover.
                coverImageBitmap = null;
                MediaAquUtils.showImageGetPopUp(icon_edit_profile, context, 0);
                break;
            case R.id.iv_add_category:
                openCategoriesFragment();
                break;
            case R.id.iv_add_friends:
                openInviteFragment();
                break;
            case R.id.lo_destination:
                dialogs.showDestinationDialog((AppCompatActivity) getActivity(), new PrinenoDialogs.ReturnSearchResults() {
                    @Override
                    public void returnSearchResults(String address, String placeId) {
                        // A null address or place id from the dialog is ignored, keeping the
                        // previous destination.
                        if (address != null && placeId != null) {
                            tv_main_destination.setVisibility(View.VISIBLE);
                            tv_main_destination.setText(address);
                            // The stored id is whatever Utils.getPlaceId builds from the returned
                            // id and address, not the raw id.
                            FragmentEditTrip.this.placeId = Utils.getPlaceId(placeId, address);
                        }
                    }
                });
                break;
            case R.id.tv_save:
                // Saving requires a loaded picture as well; drafts skip that check.
                if (checkFields()) {
                    updateTrip(false);
                } else {
                    complain(false);
                }
                break;
            case R.id.tv_draft:
                if (checkDraftFields()) {
                    updateTrip(true);
                } else {
                    complain(true);
                }
                break;
            case R.id.tv_cancel:
                // Clears the shared invited list before leaving, so the discarded invitations are
                // not kept.
                TravelerMainActivity.setInvitedFriends(null);
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                break;
        }
    }

    private void openCategoriesFragment() {
        FragmentSelectCategory fragmentSelectCategory = new FragmentSelectCategory();
        // Adds the picker over the form with forward and back animations and puts it on the back
        // stack, so Back returns here.
        manager.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.lo_fragment_container, fragmentSelectCategory, "FRAGMENT_CATEGORY_LIST")
                .addToBackStack("FRAGMENT_CATEGORY_LIST")
                .commit();
    }

    private void openInviteFragment() {
        FragmentInviteToTrip fragmentInviteToTrip = new FragmentInviteToTrip();
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.lo_fragment_container, fragmentInviteToTrip, "FRAGMENT_INVITE")
                .addToBackStack("FRAGMENT_INVITE")
                .commit();
        // Empties the drawn invitee rows before the picker opens, so rows are not doubled when the
        // list is drawn again.
        invited_container.removeAllViews();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the group switch is handled; any other button is ignored.
        if (compoundButton.getId() == R.id.switchCompat) {
            if (isChecked) {
                showOwner(true);
            } else {
                // Turning the switch off hides the invitation card, removes the rows and nulls the
                // shared list. If the activity then returns null, the loop in updateTrip throws,
                // the catch logs it and invitedUsers goes out empty.
                card_invitations.setVisibility(View.GONE);
                invited_container.removeAllViews();
                TravelerMainActivity.setInvitedFriends(null);
            }
        }
    }

    /**
     * Shows the invitation card and fills its header with the current user as owner, hiding the
     * options icon; a missing profile picture is only logged.
     */
    public void showOwner(boolean visible) {
        card_invitations.setVisibility(View.VISIBLE);
        section.setProfileName(User.getInstance().getFirstName());
        section.setProfileType("Owner");
        section.setUser(User.getInstance());
        ImageView iv = (ImageView) section.findViewById(R.id.iv_options_icon);
        iv.setVisibility(View.INVISIBLE);
        try {
            section.setPictureUrl(User.getInstance().getProfilePictureSmall().getUrl());
        } catch (Exception e) {
            Log.w(TAG, "No user picture");
        }
        section.populate();
    }

    /**
     * Runs only for RESULT_OK; the image is decoded off the main thread into the cover view, and
     * the callback stores the bitmap and path, hides the selector and marks the picture loaded.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 112 loads in mode 1, everything else in mode 0
            LoadImageAsynT loadImageAsynT = new LoadImageAsynT(context, iv_trip_cover, requestCode == Constants.REQUEST_WRITE_STORAGE ? 1 : 0, new LoadImageAsynT.ReturnBitmapListener() {
                @Override
                public void OnReturnBitmap(Bitmap bitmap, String filePath) {
                    Log.e(TAG, "return bitmap");
                    saveCoverImageInBuffer(bitmap);
                    getView().findViewById(R.id.lo_image_selector).setVisibility(View.INVISIBLE);
                    icon_edit_profile.setVisibility(View.VISIBLE);
                    isPictureLoaded = true;
                    path = filePath;
                }
            });
            try {
                // data.getData() is evaluated before execute, so when data is null the exception
                // fires before the task starts and the catch can execute it with the image
                // MediaAquUtils recovers from the result.
                loadImageAsynT.execute(data.getData());
            } catch (Exception e) {
                Log.e(TAG, "handleActivityResult() camera returned null data, error: " + e.getMessage());
                loadImageAsynT.execute(MediaAquUtils.getImageFromResult(context, resultCode, data));
            }
        }
    }

    public void handlePermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_WRITE_STORAGE:
                // Only the first grant is checked; an empty result array, as for a cancelled
                // request, opens nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    MediaAquUtils.openGallerySingle((Activity) context);
                break;
            case Constants.REQUEST_WRITE_STORAGE_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    MediaAquUtils.openCamera(((Activity) context));
                break;
        }
    }

    private void saveCoverImageInBuffer(Bitmap bitmap) {
        coverImageBitmap = bitmap;
    }

    /**
     * The same missing-fields dialog is shown for both save and draft.
     */
    private void complain(boolean isDraft) {
        PrinenoDialogs.showErrorDialog(context, "MISSING_FIELDS");
    }

    private boolean checkFields() {
        // Destination and title must be non-blank after trimming, so a title of "   " trims to
        // length 0 and fails; the picture and category flags must also be true.
        return tv_main_destination.getText().toString().trim().length() > 0 && et_vaca_title.getText().toString().trim().length() > 0 && isPictureLoaded && categorySelected;
    }

    /**
     * Same as checkFields without the picture requirement.
     */
    private boolean checkDraftFields() {
        return tv_main_destination.getText().toString().trim().length() > 0 && et_vaca_title.getText().toString().trim().length() > 0 && categorySelected;
    }

    /**
     * Rebuilds the label and the outgoing title array from the picked map. Each title is followed
     * by a comma, so Food and Hiking read "Food,Hiking," in HashMap iteration order, which is not
     * fixed.
     */
    public void setCategories(HashMap<String, Moment.Category> categories) {
        if (categories.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Moment.Category> entry : categories.entrySet()) {
                builder.append(entry.getValue().getTitle());
                builder.append(",");
            }
            tv_categories.setText(builder);
            categorySelected = true;
            categoriesArray = new JSONArray();
            for (Map.Entry<String, Moment.Category> entry : categories.entrySet()) {
                categoriesArray.put(entry.getValue().getTitle());
            }
        } else {
            // An empty selection clears the label and array and sets the flag false, blocking both
            // save and draft.
            tv_categories.setText("");
            categorySelected = false;
            categoriesArray = new JSONArray();
        }
    }


    /**
     * Gathers the admins and friends marked invited from the activity's shared lists, the hashtags
     * from the description and the form fields into one JSON object, then sends it with any new
     * cover.
     */
    public void updateTrip(boolean isDraft) {
        JSONArray invitedAdminIds = new JSONArray();
        boolean picLoaded = false;
        try {

            // A null list or any failure here is only logged, leaving invitedAdmins empty.
            for (int i = 0; i < TravelerMainActivity.getTripAdmins().size(); i++) {
                if (TravelerMainActivity.getTripAdmins().get(i).isInvited()) {
                    invitedAdminIds.put(TravelerMainActivity.getTripAdmins().get(i).get_id());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        JSONArray tags = new JSONArray();
        // Tags are re-read from the helper so edits made in the description since load are what
        // get sent.
        allHashTags = helper.getAllHashTags();
        if (allHashTags.size() > 0){
            for (int i = 0; i < allHashTags.size(); i++) {
                tags.put(allHashTags.get(i));
                Log.e(TAG, allHashTags.get(i));
            }
        }

        JSONArray invitedFriendsIds = new JSONArray();
        try {
            for (int i = 0; i < TravelerMainActivity.getInvitedFriends().size(); i++) {
                if (TravelerMainActivity.getInvitedFriends().get(i).isInvited()) {
                    invitedFriendsIds.put(TravelerMainActivity.getInvitedFriends().get(i).get_id());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        try {
            // Any JSON or network failure below is logged and nothing else reports it.
            JSONObject tripObject = new JSONObject()
                    .put("id", getTrip().get_id())
                    .put("title", et_vaca_title.getText().toString())
                    .put("description", et_trip_description.getText().toString())
                    .put("categories", categoriesArray)
                    .put("draft", isDraft)
                    .put("placeId", placeId)
                    .put("invitedAdmins", invitedAdminIds)
                    .put("invitedUsers", invitedFriendsIds)
                    .put("tags", tags);
            // picLoaded is true only when a new bitmap exists; path may still hold the file of
            // that load.
            if (coverImageBitmap != null) {
                picLoaded = true;
            }
            WebServices.updateTrip(context, tripObject, coverImageBitmap, path, picLoaded);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public static List<User.Friend> getInvitedFriendsList() {
        return invitedFriendsList;
    }

    /**
     * Stores the list statically and adds a row for each invited friend to the container, without
     * clearing rows already there. An empty list makes get(0) throw, so the catch logs that no
     * users were invited and nothing is drawn.
     */
    public void setInvitedFriendsList(List<User.Friend> invitedFriendsList) {
        FragmentEditTrip.invitedFriendsList = invitedFriendsList;
        try {
            Log.d("invited ", invitedFriendsList.get(0).getFirstName() + "");
            List<User.Friend> invited = getInvitedFriendsList();
            Log.d("invited list", invited.size() + "");
            for (User.Friend friend : invited) {
                GroupTripView view = new GroupTripView(getActivity());
                view.setUser(friend);
                view.setProfileName(friend.getFirstName());
                try {
                    view.setPictureUrl(friend.getProfilePictureSmall().getUrl());
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
                // Rows are built for every friend but only invited ones are populated and added.
                if (friend.isInvited()) {
                    view.populate();
                    invited_container.addView(view);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "No users invited found.");
        }

    }

    public Trip getTrip() {
        return trip;
    }

    /**
     * Must be called before the view is created, since onCreateView reads the trip at once.
     */
    public void setTrip(Trip trip) {
        this.trip = trip;
    }
}
