/*
 * Collects a new moment for a trip and sends it to the server, either as a draft or as a published
 * moment. The user adds pictures from the gallery or the camera, a place, a title, a description
 * with hashtags and categories. The host activity forwards activity results and permission results
 * into handleActivityResult and handlePermissionsResult. The place picker and category list are
 * added as separate fragments and report back through bindPlace and setCategories. The isLoading
 * and isPictureLoaded flags gate the buttons and the save. saveMoment builds a JSON object and
 * passes it, with the picture list and the trip, to WebServices.saveMoment.
 */
package com.prineno.prineno.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Adapters.MomentMediaAdapter;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.Media;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.Place;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.LoadImageAsynT;
import com.prineno.prineno.Utilities.MediaAquUtils;
import com.prineno.prineno.Utilities.PermissionHelper;
import com.prineno.prineno.Utilities.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is created to handle creation of new moments
 */
public class FragmentCreateNewMoment extends Fragment implements View.OnClickListener {

    /**
     * Host context set in onAttach; it is cast to AppCompatActivity and Activity in several
     * places, so the host must be an AppCompatActivity.
     */
    private Context context;
    /**
     * The activity's support fragment manager, not a child manager, so the picker and category
     * fragments go on the activity's back stack.
     */
    private FragmentManager fm;
    private ImageButton icon_edit_profile;
    private TextView tv_moment_place_name, tv_moment_location;
    /**
     * Static, so one adapter reference is shared by every instance of this fragment; each
     * onCreateView replaces it.
     */
    private static MomentMediaAdapter adapter;
    private ImageView iv_add_media_button;
    private TextView tv_categories;
    private ViewPager moment_pager;
    private EditText et_moment_description, et_moment_title;
    private RelativeLayout lo_image_selector;
    private ProgressBar progress_load_iamge;
    private Trip trip;
    private HashTagHelper helper;
    /**
     * Set when a picture result arrives; saveMoment refuses to send until it is true.
     */
    private boolean isPictureLoaded = false;
    /**
     * True from the start of an image load until its callback runs; the save, draft, media and
     * place actions check it and show a wait toast instead.
     */
    private boolean isLoading = false;
    private final String TAG = "Create_new_moment";
    /**
     * Filled from the map result or bindPlace; a null value or the literal string "null" makes
     * saveMoment send coordinates instead of a place id.
     */
    private String place_id = "";
    private String place_description = "";
    /**
     * Pictures in the order they were added; this list is uploaded with the moment, and cancel and
     * onDestroy replace it with an empty list.
     */
    private List<Media.MediaPictures> mediaPicturesList = new ArrayList<>();
    /**
     * Coordinates stored by setLocationParameters; saveMoment reads them only when there is no
     * usable place id.
     */
    private LatLng latLng;
    /**
     * Titles of the categories selected, set by setCategories and sent as-is on save.
     */
    private JSONArray categoriesArray = new JSONArray();
    /**
     * Refilled from the hashtag helper each time saveMoment runs.
     */
    private List<String> allHashTags = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        fm = ((AppCompatActivity) context).getSupportFragmentManager();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_new_moment, container, false);
        progress_load_iamge = (ProgressBar) view.findViewById(R.id.progress_load_iamge);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_new_moment).setOnClickListener(this);
        view.findViewById(R.id.iv_draft).setOnClickListener(this);
        view.findViewById(R.id.iv_save).setOnClickListener(this);
        tv_moment_place_name = (TextView) view.findViewById(R.id.tv_moment_place_name);

        TextView tv_date = (TextView) view.findViewById(R.id.tv_day_counter);
        // Shows today's date in short form; saveMoment calls Utils.getDate again at send time for
        // the "day" field.
        tv_date.setText(Utils.convertDateShort(Utils.getDate()));


        lo_image_selector = (RelativeLayout) view.findViewById(R.id.lo_image_selector);
        TravelerMainActivity.toolbar.setVisibility(View.GONE);
        iv_add_media_button = (ImageButton) view.findViewById(R.id.iv_add_media_button);
        iv_add_media_button.setOnClickListener(this);
        tv_moment_location = (TextView) view.findViewById(R.id.tv_moment_location);
        tv_moment_location.setOnClickListener(this);

        view.findViewById(R.id.lo_save).setOnClickListener(this);
        view.findViewById(R.id.iv_add_place).setOnClickListener(this);
        view.findViewById(R.id.lo_draft).setOnClickListener(this);

        tv_categories = (TextView) view.findViewById(R.id.tv_categories);
        et_moment_description = (EditText) view.findViewById(R.id.et_moment_description);
        et_moment_title = (EditText) view.findViewById(R.id.et_moment_title);
        icon_edit_profile = (ImageButton) view.findViewById(R.id.icon_edit_profile);
        icon_edit_profile.setOnClickListener(this);

        // These flags are snapshots taken on each view creation. handlePermissionsResult acts on
        // the grant results directly rather than rereading them.
        PermissionHelper.hasPermissionWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.
                WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        PermissionHelper.hasPermissionRead = ContextCompat.checkSelfPermission(context, Manifest.permission.
                READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        PermissionHelper.cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.
                CAMERA) == PackageManager.PERMISSION_GRANTED;
        // Location counts as granted only when both coarse and fine location are granted.
        PermissionHelper.hasLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.
                ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        moment_pager = (ViewPager) view.findViewById(R.id.moment_pager);
        
        // The GO key on the title clears focus and hides the keyboard, returning true to consume
        // the event; any other action returns false so the default handling runs.
        et_moment_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    et_moment_title.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_moment_title.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.iv_add_category).setOnClickListener(this);
        // Highlights hashtags typed in the description in the primary colour; saveMoment later
        // reads them back with getAllHashTags.
        helper = HashTagHelper.Creator.create(getResources().getColor(R.color.colorPrimary), null /*you can pass null for a generic action*/);
        helper.handle(et_moment_description);
        // The adapter is created here but only attached to the pager once the first picture
        // arrives.
        adapter = new MomentMediaAdapter(context, mediaPicturesList, null);
        // Highlights the create button in the navigation bar; onDestroy undoes this through
        // returnToButtonColor.
        colorCreate();
        return view;
    }

    /**
     * Callback for the last known location
     */
    public interface OnLatLngListener {
        /**
         * Called by Utils.getLastKnownLocation; openPickPlaceFragment opens the map only from
         * inside this callback.
         */
        void onLatLngCaught(LatLng latLng);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.icon_edit_profile:
                MediaAquUtils.showImageGetPopUp(icon_edit_profile, context, 1);
                break;

            case R.id.iv_cancel:
                // Cancel drops the pictures and pops the back stack. popBackStack is asynchronous,
                // so the tag checks below still see the fragments as they were before the pop. The
                // toolbar is shown only when a trip detail fragment exists and no select-trip
                // fragment does.
                mediaPicturesList = new ArrayList<>();
                fm.popBackStack();
                if (fm.findFragmentByTag("FRAGMENT_TRIP_DETAIL") != null && fm.findFragmentByTag("FRAGMENT_SELECT_TRIP") == null){
                    TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
                }else{
                    TravelerMainActivity.toolbar.setVisibility(View.GONE);
                }
                break;

            case R.id.iv_draft:
            // Draft and save both go through saveMoment and differ only in the draft flag.
            case R.id.lo_draft:
                if (!isLoading) {
                    saveMoment(true);
                } else {
                    Toast.makeText(context, getString(R.string.toast_wait_fot_loading), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.iv_save:
            case R.id.lo_save:
                if (!isLoading) {
                    saveMoment(false);
                } else {
                    Toast.makeText(context, getString(R.string.toast_wait_fot_loading), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_add_media_button:
                if (!isLoading) {
                    // Opens the picture source popup (mode 1) anchored on the add button; the
                    // chosen source comes back later through handleActivityResult.
                    MediaAquUtils.showImageGetPopUp(iv_add_media_button, context, 1);

                } else {
                    Toast.makeText(context, getString(R.string.toast_wait_fot_loading), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_options_icon:
                if (!isLoading) {
                    // Same popup, also anchored on the add media button.
                    MediaAquUtils.showImageGetPopUp(iv_add_media_button, context, 1);

                } else {
                    Toast.makeText(context, getString(R.string.toast_wait_fot_loading), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.iv_add_place:
            case R.id.tv_moment_location:
                if (!isLoading) {
                    // Without cached location permission a request is made instead. A grant under
                    // REQUEST_LOCATION in handlePermissionsResult then opens the picker.
                    if (PermissionHelper.hasLocationPermission) {
                        openPickPlaceFragment();
                    } else {
                        PermissionHelper.requestLocationPermission((Activity) context);

                    }
                } else {
                    Toast.makeText(context, getString(R.string.toast_wait_fot_loading), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.iv_add_category:

                selectMomentCategories();

                break;
        }

    }

    /** Open pick place fragment */
    private void openPickPlaceFragment() {
        // The map fragment is added on top rather than replacing this one, so the entered fields
        // survive. The back-stack entry returns the user here. It is created only after a last
        // known location is delivered.
        Utils.getLastKnownLocation(context, new OnLatLngListener() {
            @Override
            public void onLatLngCaught(LatLng latLng) {
                FragmentMomentPickPlace selectMapFragment = new FragmentMomentPickPlace();
                Log.d(TAG, "onLatLngCaught: ");
                selectMapFragment.setLastKnownLocation(latLng);
                fm.beginTransaction()
                        .add(R.id.lo_fragment_container, selectMapFragment, "FRAGMENT_PICK_PLACE")
                        .addToBackStack("FRAGMENT_PICK_PLACE")
                        .commit();
            }
        });
    }

    /** Open select category fragment */
    private void selectMomentCategories() {
        // The category list slides in from the right and slides back out on pop; the selection
        // returns through setCategories.
        fm.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.lo_fragment_container, new FragmentSelectCategory(), "FRAGMENT_MOMENT_CATEGORY_LIST")
                .addToBackStack("FRAGMENT_MOMENT_CATEGORY_LIST")
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPicturesList = new ArrayList<>();
        TravelerMainActivity.setCategoryMap(new HashMap<String, Moment.Category>());
        returnToButtonColor();
    }

    /** Reset buttons to default color */
    private void returnToButtonColor() {
        // Looks up the same navigation bar fragment that colorCreate highlighted and resets its
        // colours; nothing happens if it is absent.
        NavigationBarFragment navigationBarFragment = (NavigationBarFragment)
                ((AppCompatActivity) context)
                        .getSupportFragmentManager()
                        .findFragmentByTag("NAVIGATION_BAR_FRAGMENT");

        if (navigationBarFragment != null) {
            navigationBarFragment.returnToOriginalColor();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard for both text fields so it does not stay open over the next screen.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_moment_description.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(et_moment_title.getWindowToken(), 0);
    }

    /** Change navigation button colors */
    private void colorCreate() {
        // Does nothing when no navigation bar fragment with this tag exists.
        NavigationBarFragment navigationBarFragment = (NavigationBarFragment) fm.findFragmentByTag("NAVIGATION_BAR_FRAGMENT");
        if (navigationBarFragment != null) {
            navigationBarFragment.colorCreate();
        }
    }

    /**
     * Example: a map holding categories titled "Food" and "Art" gives the label "Food, Art, " with
     * the trailing separator kept, and the array ["Food","Art"]. Order follows HashMap iteration
     * and is not defined. An empty map leaves the label unchanged but still empties the array.
     */
    public void setCategories(HashMap<String, Moment.Category> categoryMap) {
        if (categoryMap.size() > 0) {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, Moment.Category> categoryEntry : categoryMap.entrySet()) {
                text.append(categoryEntry.getValue().getTitle());
                text.append(", ");
            }
            tv_categories.setText(text);
        }

        // The titles sent are those of the current selection.
        categoriesArray = new JSONArray();
        for (Map.Entry<String, Moment.Category> categoryEntry : categoryMap.entrySet()) {
            categoriesArray.put(categoryEntry.getValue().getTitle());
        }
    }

    /**
     * Entry point the host calls with forwarded results. Only RESULT_OK is handled, and the
     * gallery, camera and map request codes are checked independently.
     */
    public void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "result");
        if (resultCode == Activity.RESULT_OK) {
            TravelerMainActivity.toolbar.setVisibility(View.GONE);

            // gallery result
            if (requestCode == Constants.REQUEST_IMAGE_GALLERY) {
                // Gallery loads use mode 2. Each call of the callback appends one picture, ends
                // the loading state and refreshes the pager.
                LoadImageAsynT loadImageAsynT = new LoadImageAsynT(context, 2, new LoadImageAsynT.ReturnPathListener() {
                    @Override
                    public void OnReturnPath(String path, Uri uri) {

                        Media.MediaPictures mediaPictures = new Media.MediaPictures();
                        mediaPictures.setPath(path);
                        mediaPictures.setMediaUri(uri);
                        try {
                            // If reading the bytes fails, the stack trace is printed and the
                            // picture is still added, without bytes.
                            mediaPictures.setImageBytes(MediaAquUtils.readBytes(uri, ((Activity) context)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaPicturesList.add(mediaPictures);
                        isLoading = false;
                        isPictureLoaded = true;
                        progress_load_iamge.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // The adapter is reattached and the pager scrolls to the newest picture;
                        // with three pictures the list size is 3, so it moves to index 2.
                        moment_pager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        moment_pager.setEnabled(true);
                        moment_pager.setCurrentItem(mediaPicturesList.size() - 1, true);
                        lo_image_selector.setVisibility(View.INVISIBLE);
                        icon_edit_profile.setVisibility(View.VISIBLE);
                    }
                });

                // The loading state is set before execute so the buttons are locked while the load
                // runs.
                isLoading = true;
                lo_image_selector.setVisibility(View.INVISIBLE);

                progress_load_iamge.setVisibility(View.VISIBLE);
                moment_pager.setEnabled(false);
                // A single pick arrives in getData and a multiple pick in ClipData; picking two
                // images builds an array of two URIs for one execute call.
                if (data.getData() != null) {

                    loadImageAsynT.execute(data.getData());
                } else if (data.getClipData() != null) {
                    Uri[] uriList = new Uri[data.getClipData().getItemCount()];
                    for (int i = 0; i < uriList.length; i++) {
                        uriList[i] = data.getClipData().getItemAt(i).getUri();
                    }
                    loadImageAsynT.execute(uriList);
                }
            }

            // camera result
            if (requestCode == Constants.REQUEST_IMAGE_CAPTURE) {
                Log.v(TAG, "camara");
                // Camera loads use mode 3 and run with no URI arguments.
                LoadImageAsynT loadImageAsynT = new LoadImageAsynT(context, 3, new LoadImageAsynT.ReturnPathListener() {
                    @Override
                    public void OnReturnPath(String path, Uri uri) {
                        Media.MediaPictures mediaPictures = new Media.MediaPictures();
                        mediaPictures.setPath(path);
                        mediaPictures.setMediaUri(uri);
                        try {
                            mediaPictures.setImageBytes(MediaAquUtils.readBytes(uri, ((Activity) context)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mediaPicturesList.add(mediaPictures);
                        isLoading = false;
                        isPictureLoaded = true;
                        lo_image_selector.setVisibility(View.INVISIBLE);
                        adapter.notifyDataSetChanged();
                        moment_pager.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        progress_load_iamge.setVisibility(View.GONE);
                        moment_pager.setEnabled(true);
                        moment_pager.setCurrentItem(mediaPicturesList.size() - 1, true);
                        icon_edit_profile.setVisibility(View.VISIBLE);

                    }
                });

                isLoading = true;
                isPictureLoaded = true;
                loadImageAsynT.execute();
            }
            if (requestCode == Constants.REQUEST_MAP) {
                try {
                    // Missing lat or lng extras default to 0. Any exception while reading the
                    // result is logged and the location fields keep their previous values.
                    LatLng selected_location = new LatLng(data.getDoubleExtra("lat", 0),
                            data.getDoubleExtra("lng", 0));
                    String addressLocation = data.getStringExtra("address");
                    place_id = data.getStringExtra("place_id");
                    place_description = data.getStringExtra("place_description");
                    setLocationParameters(selected_location, addressLocation);
                    // The location label prefers the place description and falls back to the
                    // address; the place name label always gets the address.
                    if (place_description != null) {
                        tv_moment_location.setText(place_description);
                    } else {
                        tv_moment_location.setText(addressLocation);
                    }
                    tv_moment_place_name.setText(addressLocation);
                } catch (Exception e) {
                    Log.d(TAG, "No maps info found");
                }
            }
        }
    }

    /**
     * Only the first grant result is checked. A grant opens the camera, the multiple-image gallery
     * or the place picker, depending on the request code. A location denial shows an error dialog.
     */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_WRITE_STORAGE_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MediaAquUtils.openCamera((Activity) context);
                }
                break;
            case Constants.REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MediaAquUtils.openGalleryMultiple((Activity) context);
                }
                break;

            case Constants.REQUEST_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPickPlaceFragment();
                } else {
                    PrinenoDialogs.showErrorDialog(context, "PERMISSION_LOCATION_DENIED");
                }
                break;
        }
    }

    /**
     * Same effect as a map result, but taken from a Place object; here the location label always
     * shows the place's location string.
     */
    public void bindPlace(Place place) {
        LatLng selected_location = new LatLng(place.getLatitude(),
                place.getLongitude());
        String addressLocation = place.getName();
        place_id = place.getPlaceId();
        place_description = place.getLocationString();
        setLocationParameters(selected_location, addressLocation);
        tv_moment_location.setText(place.getLocationString());
        tv_moment_place_name.setText(place.getName());
    }

    /**
     * Checks run in order: an empty location label fails first. Then the title and description
     * must be non-blank and a picture must be loaded; otherwise the same MISSING_FIELDS dialog is
     * shown. Any exception while building or sending is printed and swallowed.
     */
    public void saveMoment(boolean isDraft) {
        if (tv_moment_location.getText().toString().isEmpty()) {
            PrinenoDialogs.showErrorDialog(context, "MISSING_FIELDS");
            return;
        }
        if (et_moment_description.getText().toString().trim().length() > 0 &&
                et_moment_title.getText().toString().trim().length() > 0 &&
                isPictureLoaded) {

            JSONArray tags = new JSONArray();
            allHashTags = helper.getAllHashTags();
            // Tags are added in the order the helper returns them.
            if (allHashTags.size() > 0)
                for (int i = 0; i < allHashTags.size(); i++) {
                    tags.put(allHashTags.get(i));
                    Log.e(TAG, allHashTags.get(i));
                }

            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject();
                // setTrip must have been called first; a null trip throws here and the exception
                // is caught below, so nothing is sent.
                jsonObj.put("trip", getTrip().get_id());

                if (place_id != null && !place_id.equals("null")) {
                    jsonObj.put("placeId", place_id);
                } else {
                    // This branch relies on latLng having been set by a map result or bindPlace;
                    // otherwise it throws and the catch below stops the send.
                    jsonObj.put("latitude", latLng.latitude);
                    jsonObj.put("longitude", latLng.longitude);
                    jsonObj.put("locationString", tv_moment_location.getText().toString());
                }

                jsonObj.put("description", et_moment_description.getText().toString());
                jsonObj.put("title", et_moment_title.getText().toString());
                jsonObj.put("day", Utils.getDate());
                jsonObj.put("tags", tags);
                jsonObj.put("draft", isDraft);
                jsonObj.put("tags", tags);
                jsonObj.put("categories", categoriesArray);
                // Hands the finished JSON, the picture list and the trip to the upload.
                WebServices.saveMoment(context, jsonObj, mediaPicturesList, getTrip());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PrinenoDialogs.showErrorDialog(context, "MISSING_FIELDS");
        }
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        // Must be set before saveMoment runs, because the trip id goes into the request.
        this.trip = trip;
    }

    public void setLocationParameters(LatLng latLng, String areaName) {
        // Stores the coordinates that saveMoment sends when no place id is available; the area
        // name argument is not stored.
        this.latLng = latLng;
    }
}
