/*
 * Lets the user edit an existing trip moment and send the changes to the server. onCreateView
 * wires the form, onViewCreated fills it from the Moment given to setMoment, and updateMoment
 * packs the edited fields into JSON for WebServices.updateMoment. The pager starts with the
 * moment's first picture and fetches more in batches when the last page is reached. Pictures
 * picked through handleActivityResult go both to the shown list and to newMediaPicturesList, and
 * only the second list is uploaded. place_id and latLng, set from the moment, a map result or
 * bindPlace, decide whether a place id or raw coordinates are sent, and categories travel through
 * categoryMap, shared with TravelerMainActivity, and categoriesArray.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
 * This Class represents the screen to edit an existing Moment that belongs to a trip
 *
 */
public class FragmentEditMoment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Set in onAttach and cast to Activity and AppCompatActivity in several places, so the host
     * has to be an AppCompatActivity or those casts throw.
     */
    private Context context;

    private TextView tv_moment_location;
    private TextView tv_day_counter;
    private ImageView iv_add_media_button;
    private RelativeLayout lo_image_selector;
    private EditText et_moment_description;
    private EditText et_moment_title;
    private ImageButton icon_edit_profile;
    private TextView tv_categories;
    private TextView tv_add_picture;
    /**
     * Becomes true just before a picked image starts loading and false in the loader's callback;
     * while it is true, the media, save and place buttons only show a wait toast.
     */
    private boolean isLoading = false;
    private Trip trip;
    /**
     * Coordinates sent by updateMoment when no usable place_id exists; written by
     * setLocationParameters and bindPlace.
     */
    private LatLng latLng;
    private final String TAG = "Create_new_moment";
    private ViewPager moment_pager;
    private Moment moment;
    private MomentMediaAdapter adapter;
    /**
     * When non-null and not the text "null", updateMoment sends this id instead of coordinates;
     * onCreateView overwrites the initial value from the moment's place.
     */
    private String place_id = "";
    private String place_description = "";
    /**
     * Category titles sent as "categories" by updateMoment; drawCategories appends to it and
     * setCategories replaces it.
     */
    private JSONArray categoriesArray = new JSONArray();
    /**
     * Category id to a selected copy of the category, published to TravelerMainActivity by
     * drawCategories.
     */
    private HashMap<String, Moment.Category> categoryMap = new HashMap<>();
    /**
     * Tracks hashtags in the description so updateMoment can read them with getAllHashTags.
     */
    private HashTagHelper mTextHashTagHelper;
    /**
     * Pictures the pager shows, in page order: the seeded first picture, fetched batches, then
     * pictures added here; the adapter is notified after each addition.
     */
    private List<Media.MediaPictures> mediaPicturesList = new ArrayList<>();
    /**
     * Only pictures added during this edit; this is the list passed to WebServices.updateMoment.
     */
    private List<Media.MediaPictures> newMediaPicturesList = new ArrayList<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreateView, which needs it for the permission checks.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Reuses the create-moment layout; fillViews later hides the add-picture controls and
        // shows icon_edit_profile instead.
        View view = inflater.inflate(R.layout.fragment_create_new_moment, container, false);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_new_moment).setOnClickListener(this);
        view.findViewById(R.id.iv_draft).setOnClickListener(this);
        view.findViewById(R.id.iv_save).setOnClickListener(this);
        tv_day_counter = (TextView) view.findViewById(R.id.tv_day_counter);
        // Shows today's date until fillViews replaces it with the moment's own day.
        tv_day_counter.setText(Utils.convertDateShort(Utils.getDate()));
        tv_add_picture = (TextView) view.findViewById(R.id.tv_add_picture);
        lo_image_selector = (RelativeLayout) view.findViewById(R.id.lo_image_selector);
        // The shared toolbar stays hidden while editing; cancel and onDestroy decide when it comes
        // back.
        TravelerMainActivity.toolbar.setVisibility(View.GONE);
        iv_add_media_button = (ImageButton) view.findViewById(R.id.iv_add_media_button);
        iv_add_media_button.setOnClickListener(this);
        tv_moment_location = (TextView) view.findViewById(R.id.tv_moment_location);
        tv_moment_location.setOnClickListener(this);
        view.findViewById(R.id.iv_add_place).setOnClickListener(this);
        view.findViewById(R.id.lo_save).setOnClickListener(this);
        view.findViewById(R.id.lo_draft).setOnClickListener(this);
        tv_categories = (TextView) view.findViewById(R.id.tv_categories);
        et_moment_description = (EditText) view.findViewById(R.id.et_moment_description);
        et_moment_title = (EditText) view.findViewById(R.id.et_moment_title);
        icon_edit_profile = (ImageButton) view.findViewById(R.id.icon_edit_profile);
        icon_edit_profile.setOnClickListener(this);

        // Records the current grant state of storage and camera permissions in PermissionHelper's
        // static flags.
        PermissionHelper.hasPermissionWrite = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        PermissionHelper.hasPermissionRead = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        PermissionHelper.cameraPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        moment_pager = (ViewPager) view.findViewById(R.id.moment_pager);

        et_moment_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // GO on the title drops focus and hides the keyboard and consumes the event; any
                // other action returns false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    et_moment_title.clearFocus();
                    InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(et_moment_title.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.iv_add_category).setOnClickListener(this);

        // Colors hashtags typed in the description with colorPrimary; updateMoment sends them as tags.
        mTextHashTagHelper = HashTagHelper.Creator.create(getResources().getColor(R.color.colorPrimary), null);
        mTextHashTagHelper.handle(et_moment_description);

        // Any failure, such as a moment without a place, leaves place_id null so updateMoment
        // falls back to coordinates and the location label.
        try {
            place_id = getMoment().getPlace().getPlaceId();
        } catch (Exception ex) {
            place_id = null;
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so every view field read by fillViews is already bound.
        fillViews();
    }

    private void fillViews() {
        icon_edit_profile.setVisibility(View.VISIBLE);
        tv_add_picture.setVisibility(View.GONE);
        iv_add_media_button.setVisibility(View.GONE);
        // Coordinate index 0 becomes latitude and index 1 longitude; if the moment has no location
        // the exception is only printed and latLng stays unset.
        try {
            tv_moment_location.setText(getMoment().getLocationString());
            setLocationParameters(new LatLng(getMoment().getmLocation().getCoordinates().getDouble(0),
                    getMoment().getmLocation().getCoordinates().getDouble(1)), getMoment().getLocationString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getMoment must be non-null here, so setMoment has to be called before the view is
        // created.
        et_moment_title.setText(getMoment().getTitle());
        et_moment_description.setText(getMoment().getDescription());
        tv_day_counter.setText(Utils.convertDateShort(getMoment().getDay()));


        // Seeds the pager with one picture, the first of the moment's first media, so the count is
        // 1 before any fetch, or 0 without media.
        if (moment.getFirstMedia() != null) {
            mediaPicturesList.add(moment.getFirstMedia().getMediaPicturesList().get(0));
        }



        adapter = new MomentMediaAdapter(context, mediaPicturesList, moment);
        moment_pager.setAdapter(adapter);
        moment_pager.setOnPageChangeListener(this);

        // Passes the current page count and a batch size of 10; the callback appends the result
        // and notifies the adapter only when the list is non-empty. With one seeded picture the
        // count passed is 1.
        WebServices.getMomentMedia(context, getMoment().get_id(), moment_pager.getAdapter().getCount(),
                10, new WebServices.ReturnMediaPicturesList() {
                    @Override
                    public void returnPicturesList(List<Media.MediaPictures> mediaPicturesList) {
                        if (mediaPicturesList.size() > 0) {
                            FragmentEditMoment.this.mediaPicturesList.addAll(mediaPicturesList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });


        // Runs right after the media request is issued, without waiting for its callback.
        drawCategories();
    }

    @Override
    public void onPageSelected(int position) {
        // Load more media when the last page is reached
        if (position == (moment_pager.getAdapter().getCount() - 1)) {
            WebServices.getMomentMedia(context, getMoment().get_id(), moment_pager.getAdapter().getCount(),
                    5, new WebServices.ReturnMediaPicturesList() {
                        @Override
                        public void returnPicturesList(List<Media.MediaPictures> mediaPicturesList) {

                            if (mediaPicturesList.size() > 0) {
                                FragmentEditMoment.this.mediaPicturesList.addAll(mediaPicturesList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * Required by OnPageChangeListener; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Required by OnPageChangeListener; scroll state is not used.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Copies each category into a new Category object marked selected, keyed by id, and shares the
     * map with TravelerMainActivity; their titles go into categoriesArray, which updateMoment
     * sends. A repeated id keeps one map entry, but the label still lists it twice. A null list is
     * only logged.
     */
    private void drawCategories() {
        // Any exception, such as a null category list, is only printed and leaves the label and
        // map untouched.
        try {
            List<Moment.Category> currentCategoriesList = getMoment().getCategories();
            if (currentCategoriesList.size() > 0) {
                StringBuilder categories = new StringBuilder();

                for (int i = 0; i < currentCategoriesList.size(); i++) {
                    Moment.Category newCategory = new Moment.Category();
                    newCategory.set_id(currentCategoriesList.get(i).get_id());
                    newCategory.setTitle(currentCategoriesList.get(i).getTitle());
                    newCategory.setSelected(true);
                    categoryMap.put(newCategory.get_id(), newCategory);
                    categoriesArray.put(newCategory.getTitle());


                    Log.d(TAG, "drawCategories: " + newCategory.get_id());

                    // A separator goes before every title after the first, so titles A and B show
                    // as "A, B".
                    if (i > 0 && (i < currentCategoriesList.size())) {
                        categories.append(", ");
                    }

                    categories.append(currentCategoriesList.get(i).getTitle());
                }
                tv_categories.setText(categories);
                // onDestroy later replaces this shared map with an empty one.
                TravelerMainActivity.setCategoryMap(categoryMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the category picker over this screen and pushes it on the back stack, so going back
     * returns to this form with its fields intact.
     */
    private void selectMomentCategories() {
        ((AppCompatActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_left, R.anim.exit_to_right)
                .add(R.id.lo_fragment_container, new FragmentSelectCategory(), "FRAGMENT_MOMENT_CATEGORY_LIST")
                .addToBackStack("FRAGMENT_MOMENT_CATEGORY_LIST")
                .commit();
    }

    /**
     * An empty map leaves the label unchanged. categoriesArray, which is what updateMoment sends,
     * gets the titles, not ids, of the selection. Each title is followed by ", ", so {A, B} shows
     * "A, B, " in map iteration order.
     */
    public void setCategories(HashMap<String, Moment.Category> categoryMap) {
        // Reset before the size check, so an empty selection clears what updateMoment sends even
        // though the label keeps its old text.
        categoriesArray = new JSONArray();
        if (categoryMap.size() > 0) {
            StringBuilder categories = new StringBuilder();
            for (Map.Entry<String, Moment.Category> category : categoryMap.entrySet()) {
                categories.append(category.getValue().getTitle()).append(", ");
                categoriesArray.put(category.getValue().getTitle());
            }
            tv_categories.setText(categories);

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids without a case fall through with no action.
        switch (v.getId()) {

            // Opens the same picture pop-up as the add-media button, anchored to this icon.
            case R.id.icon_edit_profile:

                if (!isLoading) {
                    MediaAquUtils.showImageGetPopUp(icon_edit_profile, context, 1);
                } else {
                    Toast.makeText(context, getString(R.string.toast_wait_fot_loading), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.iv_add_media_button:
            // Shares the add-media branch; the pop-up is anchored to iv_add_media_button either
            // way.
            case R.id.iv_options_icon:

                if (!isLoading) {
                    MediaAquUtils.showImageGetPopUp(iv_add_media_button, context, 1);
                } else {
                    Toast.makeText(context, getString(R.string.toast_wait_fot_loading), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.iv_add_category:
                selectMomentCategories();
                break;

            // Pops this screen first, then sets the toolbar from which fragments remain: visible
            // only when trip detail is present and the trip selector is absent, otherwise hidden.
            case R.id.iv_cancel:
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                // The fragment containing the trip detail is in the back stack.
                if (((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_TRIP_DETAIL") != null
                        && ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_SELECT_TRIP") == null) {
                    TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
                } else {
                    TravelerMainActivity.toolbar.setVisibility(View.GONE);
                }
                break;
            // Both save controls call updateMoment with draft false, and are ignored while a
            // picture is loading.
            case R.id.iv_save:
            case R.id.lo_save:

                if (!isLoading) {
                    updateMoment(false);
                } else {
                    Toast.makeText(context, getString(R.string.toast_wait_fot_loading), Toast.LENGTH_SHORT).show();
                }
                break;
            // Without location permission this only requests it; handlePermissionsResult opens
            // maps once it is granted.
            case R.id.tv_moment_location:
            case R.id.iv_add_place:

                if (!isLoading) {
                    if (PermissionHelper.hasLocationPermission) {
                        openPickPlaceFragment();
                    } else {
                        PermissionHelper.requestLocationPermission((Activity) context);
                    }
                } else {
                    Toast.makeText(context, getString(R.string.toast_wait_fot_loading), Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    private void openPickPlaceFragment() {
        // The picker is added only inside the location callback, after it has been given the last
        // known position.
        Utils.getLastKnownLocation(context, new FragmentCreateNewMoment.OnLatLngListener() {
            @Override
            public void onLatLngCaught(LatLng latLng) {
                FragmentMomentPickPlace fragmentPickPlace = new FragmentMomentPickPlace();
                fragmentPickPlace.setLastKnownLocation(latLng);

                ((AppCompatActivity) context).getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.lo_fragment_container,
                                fragmentPickPlace,
                                "FRAGMENT_PICK_PLACE")
                        .addToBackStack("FRAGMENT_PICK_PLACE")
                        .commit();

            }
        });

    }

    /**
     * Not an onActivityResult override; it acts only when called with a RESULT_OK result and
     * dispatches on the request code.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "result");

        if (resultCode == Activity.RESULT_OK) {

            TravelerMainActivity.toolbar.setVisibility(View.GONE);

            super.onActivityResult(requestCode, resultCode, data);

            Log.d(TAG, "result");

            if (resultCode == Activity.RESULT_OK) {

                // Hide the toolbar
                TravelerMainActivity.toolbar.setVisibility(View.GONE);

                // Images picked from the gallery
                if (requestCode == Constants.REQUEST_IMAGE_GALLERY) {

                    // The gallery callback builds a picture from the returned path and URI, reads
                    // its bytes (a read failure is only printed, leaving no bytes), adds it to
                    // both lists, reattaches the adapter, re-enables the pager and jumps to the
                    // last page.
                    LoadImageAsynT loadImageAsynT = new LoadImageAsynT(context, 2, new LoadImageAsynT.ReturnPathListener() {
                        @Override
                        public void OnReturnPath(String path, Uri mediaUri) {
                            Media.MediaPictures media = new Media.MediaPictures();
                            media.setPath(path);
                            media.setMediaUri(mediaUri);

                            try {
                                media.setImageBytes(MediaAquUtils.readBytes(mediaUri, (Activity) context));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            Log.d(TAG, "handleActivityResult() media: " + media.getMediaUri());
                            newMediaPicturesList.add(media);
                            Log.d(TAG, "handleActivityResult() mediaList.size: " + mediaPicturesList.size());
                            isLoading = false;

                            // Add the media to ViewPage
                            FragmentEditMoment.this.mediaPicturesList.add(media);
                            adapter.notifyDataSetChanged();
                            moment_pager.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            moment_pager.setEnabled(true);
                            // Jumps to the newest picture; with 3 pictures in the list it shows
                            // index 2.
                            moment_pager.setCurrentItem(mediaPicturesList.size() - 1, true);

                            lo_image_selector.setVisibility(View.INVISIBLE);
                            icon_edit_profile.setVisibility(View.VISIBLE);

                        }
                    });

                    // Set before the loader starts, so the buttons are blocked and the pager
                    // disabled until a callback clears them.
                    isLoading = true;
                    lo_image_selector.setVisibility(View.INVISIBLE);
                    moment_pager.setEnabled(false);

                    // A single pick arrives as getData; a multiple pick arrives as ClipData, whose
                    // item URIs are copied into an array for the loader.
                    if (data.getData() != null) {

                        loadImageAsynT.execute(data.getData());
                    } else if (data.getClipData() != null) {

                        Uri[] mUris = new Uri[data.getClipData().getItemCount()];

                        for (int i = 0; i < mUris.length; i++) {
                            mUris[i] = data.getClipData().getItemAt(i).getUri();
                            Log.d(TAG, "handleActivityResult() REQUEST_IMAGE_GALLERY, uris[i]:  " + mUris[i]);
                        }
                        loadImageAsynT.execute(mUris);
                    }
                }
                // Image taken with the camera
                if (requestCode == Constants.REQUEST_IMAGE_CAPTURE) {

                    Log.v(TAG, "camara");

                    // The camera loader is executed with no URIs, and the picture's path and URI
                    // come back through this callback.
                    LoadImageAsynT loadImageAsynT = new LoadImageAsynT(context, 3, new LoadImageAsynT.ReturnPathListener() {
                        @Override
                        public void OnReturnPath(String path, Uri mediaUri) {
                            Log.d(TAG, "handleActivityResult() REQUEST_IMAGE_CAPTURE OPEN");
                            Media.MediaPictures media = new Media.MediaPictures();
                            media.setPath(path);
                            media.setMediaUri(mediaUri);

                            try {
                                media.setImageBytes(MediaAquUtils.readBytes(mediaUri, (Activity) context));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Added to the shown list and to the upload list, as in the gallery
                            // branch.
                            mediaPicturesList.add(media);
                            newMediaPicturesList.add(media);
                            isLoading = false;

                            // Add the media to ViewPage
                            lo_image_selector.setVisibility(View.INVISIBLE);


                            adapter.notifyDataSetChanged();
                            moment_pager.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            moment_pager.setEnabled(true);
                            moment_pager.setCurrentItem(mediaPicturesList.size() - 1, true);

                            icon_edit_profile.setVisibility(View.VISIBLE);

                        }
                    });

                    // Blocks the other buttons until the camera callback sets it back to false.
                    isLoading = true;
                    loadImageAsynT.execute();
                }
                // Place picked on the map
                if (requestCode == Constants.REQUEST_MAP) {

                    try {
                        // Missing lat or lng extras read as 0; place_id and place_description come
                        // from the result and may be null, which makes updateMoment send
                        // coordinates.
                        LatLng latLng = new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0));
                        String address = data.getStringExtra("address");
                        place_id = data.getStringExtra("place_id");
                        place_description = data.getStringExtra("place_description");
                        setLocationParameters(latLng, address);
                        tv_moment_location.setText(address);
                    } catch (Exception e) {
                        // Any failure while reading the map result is only logged and leaves the
                        // previous location in place.
                        Log.d(TAG, "No maps info found");
                    }
                }
            }
        }
    }

    /**
     * Only the first grant result is checked; on a grant each request code opens its matching
     * picker (maps, camera or gallery), and a denial does nothing.
     */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MediaAquUtils.openMaps((Activity) context);
                }
                break;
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
            default:
                break;
        }
    }

    public void updateMoment(boolean draft) {
        // Saving needs a non-empty location label and a title and description that are not blank
        // after trimming; otherwise only the MISSING_FIELDS error dialog is shown.
        if (!tv_moment_location.getText().toString().isEmpty()
                && et_moment_description.getText().toString().trim().length() > 0
                && et_moment_title.getText().toString().trim().length() > 0) {

            // Tags are read from the description's hashtags at the moment of saving, not while
            // typing.
            JSONArray array = new JSONArray(mTextHashTagHelper.getAllHashTags());
            try {
                JSONObject momentJSON = new JSONObject();
                momentJSON.put("id", getMoment().get_id());

                // A place_id of null or the text "null" sends latitude, longitude and the label
                // text instead; for example, a map result without a place id takes this branch.
                if (place_id != null && !place_id.equals("null")) {
                    momentJSON.put("placeId", place_id);
                } else {
                    momentJSON.put("latitude", latLng.latitude);
                    momentJSON.put("longitude", latLng.longitude);
                    momentJSON.put("locationString", tv_moment_location.getText().toString());
                }

                momentJSON.put("description", et_moment_description.getText().toString());
                momentJSON.put("title", et_moment_title.getText().toString());
                // The moment keeps its own day.
                momentJSON.put("day", getMoment().getDay());
                momentJSON.put("tags", array);
                momentJSON.put("draft", draft);
                momentJSON.put("tags", array);
                momentJSON.put("categories", categoriesArray);

                // Sends only pictures added during this edit along with the trip set through
                // setTrip; any exception while building the JSON is only printed.
                WebServices.updateMoment(context, momentJSON, newMediaPicturesList, getTrip());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PrinenoDialogs.showErrorDialog(context, "MISSING_FIELDS");
        }
    }


    public Trip getTrip() {
        // Holds whatever setTrip stored; it is passed unchanged to WebServices.updateMoment.
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    public void setLocationParameters(LatLng latLng, String address) {
        // Stores only the coordinates; callers set the location label themselves.
        this.latLng = latLng;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shown list, brings the toolbar back and empties the shared category map so a
        // later screen does not start with these selections.
        mediaPicturesList = new ArrayList<>();
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
        TravelerMainActivity.setCategoryMap(new HashMap<>());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard for both text fields when the screen pauses.
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(et_moment_description.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(et_moment_title.getWindowToken(), 0);

    }

    public void setMoment(Moment moment) {
        // Has to be called before the view is created, since onCreateView and fillViews both read
        // the moment.
        this.moment = moment;
    }

    public Moment getMoment() {
        return moment;
    }

    public void bindPlace(Place place) {
        // Takes coordinates, place id and description from the chosen place, so the next save
        // sends its place id if it has one; the label shows the place name, so the views must
        // already exist.
        this.latLng = new LatLng(place.getLatitude(), place.getLongitude());
        String nameAddress = place.getName();
        this.place_id = place.getPlaceId();
        this.place_description = place.getLocationString();
        setLocationParameters(latLng, nameAddress);
        Log.d(TAG, "bindPlace: " + this.place_id + " " + this.place_description);
        tv_moment_location.setText(place.getName());
    }
}
