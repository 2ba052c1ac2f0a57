/*
 * Lets the signed-in user change their name, bio, profile picture and cover image, working on the
 * shared User singleton and the static toolbar of TravelerMainActivity. onCreateView fills the
 * form from User, and the two image views open a picker that records which image is being changed.
 * The host passes picker and permission results back through handleActivityResult and
 * handlePermissionsResult. Decoded images are buffered in fields until Save uploads them,
 * validates the text fields, sends the profile data and then refreshes the user and other screens.
 */
package com.prineno.prineno.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.LoadImageAsynT;
import com.prineno.prineno.Utilities.MediaAquUtils;
import com.prineno.prineno.Utilities.PermissionHelper;
import com.prineno.prineno.Utilities.Utils;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEditProfile extends Fragment implements View.OnClickListener {
    private final String TAG = "Edit_profile";
    /**
     * The small edit icon over the cover; tapping it, not the cover itself, starts a cover change.
     */
    private ImageView iv_edit_cover;
    /**
     * Set in onAttach and used for resources, Picasso, web calls and the Activity casts, so every
     * method here needs the fragment to be attached first.
     */
    private Context context;
    private ImageView iv_profile_cover;
    private SelectableRoundedImageView iv_profile_picture;
    /**
     * Set by onClick before the picker opens and read again when the result arrives, so it decides
     * both which ImageView shows the image and which buffer and path fields receive it.
     */
    private int imageDestination;
    private EditText et_profile_name;
    private EditText et_profile_lastname;
    private ProgressBar progress_load_cover;
    /**
     * Local file paths for the chosen images, passed with the bitmaps to the upload; an upload
     * happens only when a path and its bitmap are both non-null.
     */
    private String pathCover = null;
    private String pathProfilePic = null;
    public Bitmap coverImageBitmap = null;
    public Bitmap profileImageBitmap = null;
    boolean isCoverLoading = false;
    boolean isProfilePicLoading = false;
    private EditText et_profile_bio;

    public FragmentEditProfile() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // Hides the shared toolbar for this screen; onDestroy shows it again.
        TravelerMainActivity.toolbar.setVisibility(View.GONE);
        progress_load_cover = view.findViewById(R.id.progress_load_cover);
        iv_profile_cover = view.findViewById(R.id.iv_profile_cover);
        iv_profile_picture = view.findViewById(R.id.iv_profile_picture);
        iv_edit_cover = view.findViewById(R.id.iv_edit_cover);
        et_profile_bio = view.findViewById(R.id.et_profile_bio);
        et_profile_name = view.findViewById(R.id.et_profile_name);
        et_profile_lastname = view.findViewById(R.id.et_profile_lastname);

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_draft).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);
        iv_edit_cover.setOnClickListener(this);
        iv_profile_picture.setOnClickListener(this);
        // Refreshes the static permission flags each time the view is built;
        // handlePermissionsResult reads these values to choose how the camera opens.
        PermissionHelper.hasPermissionWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        PermissionHelper.hasPermissionRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        PermissionHelper.cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        // Sets the themed background colour and default avatar first; fillCard then loads the
        // remote images over them. An identifier other than these two matches no case, leaves the
        // views as inflated, and gets the blogger defaults in fillCard.
        switch (User.getInstance().getUserType().getIdentifier()) {
            case "traveler":
                setTravelerInterface(User.getInstance());
                break;
            case "blogger":
                setBloggerInterface(User.getInstance());
                break;
        }
        fillCard(User.getInstance().getUserType().getIdentifier());
        return view;
    }

    /**
     * Any user type other than "traveler" gets the blogger placeholders. Each remote load is
     * wrapped in its own try, so a missing picture or cover object only leaves that view on its
     * placeholder and does not stop the other fields.
     */
    private void fillCard(String usertype) {
        Drawable cover_default;
        Drawable avatar_default;

        if (usertype.equals("traveler")) {
            cover_default = context.getResources().getDrawable(R.drawable.background_traveler_cover);
            avatar_default = context.getResources().getDrawable(R.drawable.avatar_traveler2x);
        } else {
            cover_default = context.getResources().getDrawable(R.drawable.background_blogger_cover);
            avatar_default = context.getResources().getDrawable(R.drawable.avatar_blogger2x);
        }

        // WordUtils.capitalize upper-cases the first letter of each word, so "ana maria" shows as
        // "Ana Maria"; Save later sends whatever the fields then hold.
        et_profile_name.setText(WordUtils.capitalize(User.getInstance().getFirstName()));
        et_profile_lastname.setText(WordUtils.capitalize(User.getInstance().getLastName()));

        try {
            et_profile_bio.setText(User.getInstance().getBio());
        } catch (Exception ex) {
        }

        try {
            Picasso.with(context)
                    .load(User.getInstance().getProfilePictureMedium().getUrl())
                    .placeholder(avatar_default)
                    .into(iv_profile_picture);
        } catch (Exception ex) {
        }

        try {
            Picasso.with(context)
                    .load(User.getInstance().getProfileCoverWebMobile().getUrl())
                    .resize(600, 400)
                    .placeholder(cover_default)
                    .into(iv_profile_cover);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setBloggerInterface(User user) {
        iv_profile_cover.setBackgroundColor(context.getResources().getColor(R.color.blogger_color));
        iv_profile_picture.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_blogger2x));
    }

    private void setTravelerInterface(User user) {
        iv_profile_cover.setBackgroundColor(context.getResources().getColor(R.color.traveler_color));
        iv_profile_picture.setImageDrawable(context.getResources().getDrawable(R.drawable.avatar_traveler2x));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TravelerMainActivity.toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Meant to be called with the host's activity result. Nothing runs unless the result is
     * RESULT_OK, so a cancelled picker leaves the bitmap that onClick cleared as null, and Save
     * then skips that upload.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 5555 = cover, otherwise profile picture; gallery request (112) uses mode 1
            LoadImageAsynT loadImageAsynT = new LoadImageAsynT(context, getImageDestination() == Constants.REQUEST_FOR_COVER ? iv_profile_cover : iv_profile_picture, requestCode == Constants.REQUEST_WRITE_STORAGE ? 1 : 0, new LoadImageAsynT.ReturnBitmapListener() {
                @Override
                public void OnReturnBitmap(Bitmap bitmap, String path) {
                    // The destination is read again when the decode finishes, not when it starts,
                    // so it relies on imageDestination not changing while the task runs.
                    if(getImageDestination() == Constants.REQUEST_FOR_COVER) {
                        saveCoverImageInBuffer(bitmap);
                        isCoverLoading = false;
                        pathCover = path;
                        // Only the cover has a progress bar; the profile picture branch has
                        // nothing to hide.
                        progress_load_cover.setVisibility(View.GONE);
                    }
                    else{
                        pathProfilePic = path;
                        saveProfileImageInBuffer(bitmap);
                        isProfilePicLoading = false;
                    }
                }
            });

            // Camera results first try the Uri in the returned intent. If that throws, for example
            // because data is null, the fallback asks MediaAquUtils to pull the image from the
            // result instead.
            if (requestCode == Constants.REQUEST_IMAGE_CAPTURE) {
                try {
                    loadImageAsynT.execute(data.getData());
                } catch (Exception ex) {
                    Log.e(TAG, "handleActivityResult() camera returned null data, error: " + ex.getMessage());
                    loadImageAsynT.execute(MediaAquUtils.getImageFromResult(context, resultCode, data));
                }
            }

            if (requestCode == Constants.REQUEST_IMAGE_GALLERY || requestCode == Constants.REQUEST_WRITE_STORAGE) {
                loadImageAsynT.execute(data.getData());
            }
        }
    }

    /**
     * Meant to be called with the host's permission results. Only the first entry of grantResults
     * is checked, so a request for several permissions proceeds when the first one alone is
     * granted.
     */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_IMAGE_CAPTURE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the storage flags read in onCreateView, unless other code has changed
                    // them. With both granted, the camera opens through openCamera; otherwise
                    // getImageFromCamera is used.
                    if (PermissionHelper.hasPermissionWrite && PermissionHelper.hasPermissionRead)
                        MediaAquUtils.openCamera((Activity) context);
                    else
                        MediaAquUtils.getImageFromCamera((Activity) context);
                }
                break;

            case Constants.REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MediaAquUtils.openGallerySingle((Activity) context);
                }
                break;

            case Constants.REQUEST_WRITE_STORAGE_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MediaAquUtils.openCamera((Activity) context);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The two image cases clear the buffered bitmap before the picker opens, so a cancelled or
        // failed pick cannot re-upload an earlier image. The stored path is kept but is ignored,
        // because its bitmap is now null.
        switch (v.getId()) {
            case R.id.iv_profile_picture:
                Log.e(TAG, "Cambiando foto");
                profileImageBitmap = null;
                setImageDestination(Constants.REQUEST_FOR_PROFILE);
                MediaAquUtils.showImageGetPopUp(iv_profile_picture, context, 0);
                break;
            case R.id.iv_edit_cover:
                coverImageBitmap = null;
                setImageDestination(Constants.REQUEST_FOR_COVER);
                MediaAquUtils.showImageGetPopUp(iv_edit_cover, context, 0);
                break;
            case R.id.tv_cancel:
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                break;
            case R.id.tv_draft:
                break;
            case R.id.tv_save:
                uploadCoverAndProfilePictures(coverImageBitmap, pathCover, profileImageBitmap, pathProfilePic, et_profile_bio.getText().toString());
                break;
        }
    }

    /**
     * Steps run in this order: picture uploads first, then name and bio checks, then the
     * profile-data request. Because of that, a chosen image is uploaded even when the name check
     * fails and the user only sees the missing-fields toast.
     */
    private void uploadCoverAndProfilePictures(Bitmap coverImageBitmap, String pathCover, Bitmap profileImageBitmap, String pathProfilePic, String bio) {

        if (coverImageBitmap != null && pathCover != null) {
            // The final false argument is passed the same way for both uploads; cover and profile
            // picture differ only in bitmap, path and endpoint.
            WebServices.updateProfilePictures(context, coverImageBitmap, pathCover, "/common/profilecover", false);
        }

        if (profileImageBitmap != null && pathProfilePic != null) {
            WebServices.updateProfilePictures(context, profileImageBitmap, pathProfilePic, "/webapi/profilepicture", false);
        }

        // Both names must be non-empty as typed. A name of only spaces still passes this check and
        // is sent unchanged.
        if(!et_profile_name.getText().toString().isEmpty() && !et_profile_lastname.getText().toString().isEmpty()) {
            //regex
            if(et_profile_bio.getText().toString().length() <= 100 && Utils.checkRegex(et_profile_bio.getText().toString(), "^[áàãâäéèêëíìîïóòõôöúùûüÁÀÃÂÄÉÈÊËÍÌÎÏÓÒÕÖÔÚÙÛÜÝýỲỳŶŷŸÿỸỹçÇñÑa-zA-Z0-9.:,;%=\\/*+\\-_?¿¡!$\\s@]{0,200}$")) {
                // This runs only when the bio has at most 100 characters and matches the pattern.
                // The bio is optional, so an empty one passes too.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("firstName", et_profile_name.getText().toString());
                    jsonObject.put("lastName", et_profile_lastname.getText().toString());

                    // An empty bio, or one made only of spaces, reaches this point. In that case
                    // the "bio" key is left out of the request.
                    if (et_profile_bio.getText().toString().trim().length() > 0) {
                        jsonObject.put("bio", et_profile_bio.getText().toString());
                    }

                    // The user is fetched again only after the profile-data request answers. When
                    // it returns, the card in FragmentMyProfile and the navigation drawer are
                    // rebuilt from the refreshed data.
                    WebServices.updateProfileData(context, jsonObject, new WebServices.ReturnStringResponse() {
                        @Override
                        public void returnStringResponse(String response) {
                            //Descargar USUARIO
                            WebServices.updateUser(context, new WebServices.ReturnUser() {
                                @Override
                                public void returnUser(String response) {
                                    try {
                                        // Each refresh is wrapped in a try, so if the profile card
                                        // is not available the exception is only printed and the
                                        // drawer refresh in that block is skipped.
                                        FragmentMyProfile.profile_card.bindViews();
                                        TravelerMainActivity.fillNavigationDrawer(context);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    try {
                                        FragmentMyProfile.profile_card.bindViews();
                                        TravelerMainActivity.fillNavigationDrawer(context);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }  else {
                //error en bio: muy larga o con caracteres no válidos
                Toast.makeText(context, getString(R.string.short_bio), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, getString(R.string.mising_fields), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Also read from the asynchronous decode callback, and not only from the UI code.
     */
    public int getImageDestination() {
        return imageDestination;
    }

    public void setImageDestination(int imageDestination) {
        this.imageDestination = imageDestination;
    }

    /**
     * Holds the decoded cover until Save; the onClick handler for the cover resets it to null.
     */
    private void saveCoverImageInBuffer(Bitmap bitmap) {
        coverImageBitmap = bitmap;
    }

    private void saveProfileImageInBuffer(Bitmap bitmap) {
        profileImageBitmap = bitmap;
    }
}
