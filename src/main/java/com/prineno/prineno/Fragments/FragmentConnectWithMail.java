/*
 * Runs a step-by-step email login and sign-up form whose current step is held in loginState: 0
 * asks for the email, 1 asks for the password of a registered account, and 2 shows the
 * account-creation fields. The continue button checks the fields for the current step, then either
 * asks the server whether the email is registered, logs in, or signs up through LoginSignup. The
 * back arrow walks the steps backwards, and showComponents maps a step to field visibility and
 * background. handleActivityResult and handlePermissionsResult are not framework overrides, so a
 * picked or captured profile picture reaches profilePictureBitmap and path only when a caller
 * forwards those results here.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prineno.prineno.Connection.LoginSignup;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.LoadImageAsynT;
import com.prineno.prineno.Utilities.MediaAquUtils;
import com.prineno.prineno.Utilities.PermissionHelper;
import com.prineno.prineno.Utilities.Utils;
import com.joooonho.SelectableRoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentConnectWithMail extends Fragment implements View.OnClickListener {

    private TextView tv_forgotpassword, tv_enter_password;
    private LinearLayout lo_create_account;
    private SelectableRoundedImageView iv_add_picture;
    private FragmentManager fm;
    private EditText et_email, et_password, et_firstname, et_lastname;
    /**
     * Picture sent with the sign-up request. It stays null until an image load completes, and each
     * new selection replaces it.
     */
    public Bitmap profilePictureBitmap;
    private ImageView iv_background;
    /**
     * File path reported by the image loader together with the bitmap; it is passed to emailSignUp
     * beside profilePictureBitmap.
     */
    private String path;
    /**
     * Current form step. It lives on the fragment instance rather than the view, so a recreated
     * view reopens at the same step.
     */
    private int loginState = 0;
    /**
     * Set in onAttach, which runs before onCreateView, so it is available for the permission
     * checks and resource lookups below.
     */
    private Context context;
    private String TAG = "FragmentConnectWithMail";

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_connect_with_email, container, false);
        // Uses the activity's fragment manager, so the back arrow's pop and the blogger sign-up
        // add both act on the activity's back stack.
        fm = getActivity().getSupportFragmentManager();

        LinearLayout lo_toolbar = mView.findViewById(R.id.lo_toolbar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pushes the toolbar down by the status bar height so it is not drawn underneath the
        // status bar.
        params.topMargin = Utils.getStatusBarHeight(context);
        lo_toolbar.setLayoutParams(params);


        iv_add_picture = mView.findViewById(R.id.iv_add_picture);
        iv_add_picture.setOnClickListener(this);
        tv_forgotpassword = mView.findViewById(R.id.tv_forgotpassword);
        lo_create_account = mView.findViewById(R.id.lo_create_account);
        tv_enter_password = mView.findViewById(R.id.tv_enter_password);
        et_password = mView.findViewById(R.id.et_password);
        et_email = mView.findViewById(R.id.et_email);
        et_firstname = mView.findViewById(R.id.et_firstname);
        et_lastname = mView.findViewById(R.id.et_lastname);
        iv_background = mView.findViewById(R.id.iv_background);

        View lo_continue = mView.findViewById(R.id.lo_continue);
        lo_continue.setOnClickListener(this);

        View iv_back = lo_toolbar.findViewById(R.id.iv_arrow);
        iv_back.setOnClickListener(this);

        // These are static flags on PermissionHelper, so they are shared state and hold the grant
        // status as of this view's creation only.
        PermissionHelper.hasPermissionWrite = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        PermissionHelper.hasPermissionRead = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        PermissionHelper.cameraPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Applies the stored step to the freshly inflated views, which all start with their layout
        // defaults.
        showComponents(getLoginState());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_arrow:
                // From step 0 the fragment is popped. From step 2 it returns straight to 0,
                // because sign-up is reached directly from step 0; it also re-enables the email
                // field and clears the sign-up inputs. Any other step goes back by one, so step 1
                // becomes 0.
                if (loginState == 0)
                    fm.popBackStackImmediate();
                else if (loginState == 2) {
                    loginState = 0;
                    et_email.setEnabled(true);
                    et_firstname.setText("");
                    et_lastname.setText("");
                    et_password.setText("");
                    showComponents(loginState);
                } else {
                    loginState--;
                    showComponents(loginState);
                }
                break;
            case R.id.lo_continue:
                switch (loginState) {
                    case 0:
                        // The email must be non-empty and well formed before the server is asked
                        // whether it is registered; otherwise the step does not change.
                        if (!et_email.getText().toString().isEmpty() && Utils.isValidEmail(et_email.getText().toString()))
                            validateAccount();
                        else
                            PrinenoDialogs.showErrorDialog(context, "INVALID_EMAIL_FORMAT");

                        break;
                    case 1:
                        // Trimming makes whitespace-only input count as missing, but the untrimmed
                        // text is what login sends.
                        if (et_email.getText().toString().trim().length() > 0 && et_password.getText().toString().trim().length() > 0) {
                            login();
                        } else {
                            PrinenoDialogs.showErrorDialog(context, "MISSING_FIELDS");
                        }

                        break;
                    case 2:
                        if (et_email.getText().toString().trim().length() > 0 && et_password.getText().toString().trim().length() > 0
                                && et_firstname.getText().toString().trim().length() > 0 && et_lastname.getText().toString().trim().length() > 0) {

                            // Regex checks run only after every field is non-blank; a failure
                            // shows a toast, while missing fields show a dialog.
                            if (Utils.checkRegex(et_firstname.getText().toString(), Constants.REGEX_NAME)
                                    && Utils.checkRegex(et_lastname.getText().toString(), Constants.REGEX_NAME)
                                    && Utils.checkRegex(et_password.getText().toString(), Constants.REGEX_PASSWORD)) {
                                signUp();
                            } else {
                                Toast.makeText(context, getString(R.string.error_wrong_characters), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            PrinenoDialogs.showErrorDialog(context, "MISSING_FIELDS");
                        }
                        break;
                }
                break;

            case R.id.iv_add_picture:
                // There is no break, but this is the last case, so nothing falls through.
                MediaAquUtils.showImageGetPopUp(iv_add_picture, context, 0);

        }
        Log.d("login state", "" + loginState);
    }


    private void login() {
        try {
            JSONObject jsonObject = new JSONObject()
                    .put("email", et_email.getText().toString())
                    .put("password", et_password.getText().toString());

            // The request body holds only the email and password exactly as typed; LoginSignup
            // handles the outcome.
            LoginSignup.emailLogin(getActivity(), jsonObject, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void signUp() {
        try {
            JSONObject jsonObject = new JSONObject()
                    .put("firstName", et_firstname.getText().toString())
                    .put("lastName", et_lastname.getText().toString())
                    .put("email", et_email.getText().toString())
                    .put("password", et_password.getText().toString());
            // profilePictureBitmap and path are still null here if no picture was chosen, and they
            // are passed as they are.
            LoginSignup.emailSignUp(getActivity(), jsonObject, profilePictureBitmap, path);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * method used to validate an account before singup
     */
    private void validateAccount() {
        // The reply arrives in a callback, and loginState changes only there. An unregistered
        // email jumps to step 2; a registered one increments the step, so 0 becomes 1 and the
        // password prompt shows.
        LoginSignup.validateMailAccount(et_email.getText().toString(), getActivity(), new LoginSignup.validateMail() {
            @Override
            public void returnResponse(Boolean isRegistered) {
                if (!isRegistered) {
                    loginState = 2;
                    showComponents(loginState);
                } else {
                    loginState++;
                    showComponents(loginState);
                }
            }
        });
    }

    /**
     * Method used to show or hide components when moving between sign up or login
     *
     * @param loginState Form from which screen will be loaded
     */
    public void showComponents(int loginState) {

        // The parameter shadows the field. Steps 0 to 2 only read the parameter, while case 3
        // adjusts the field. onClick and validateAccount never produce step 3; it can arrive only
        // through setLoginState or a direct call.
        switch (loginState) {
            case 0:
                iv_background.setImageDrawable(context.getResources().getDrawable(R.drawable.background22x));
                tv_enter_password.setText(R.string.enter_email);
                tv_enter_password.setVisibility(View.VISIBLE);
                et_password.setVisibility(View.GONE);
                tv_forgotpassword.setVisibility(View.GONE);
                lo_create_account.setVisibility(View.GONE);

                break;
            case 1:
                iv_background.setImageDrawable(context.getResources().getDrawable(R.drawable.background32x));
                lo_create_account.setVisibility(View.GONE);
                tv_enter_password.setVisibility(View.VISIBLE);
                et_password.setVisibility(View.VISIBLE);
                tv_enter_password.setText(R.string.enter_password);
                tv_forgotpassword.setVisibility(View.VISIBLE);

                break;
            case 2:
                // Locks the email checked in step 0 so sign-up uses that address; the back arrow
                // re-enables it.
                et_email.setEnabled(false);
                iv_background.setImageDrawable(context.getResources().getDrawable(R.drawable.background_42x));
                tv_forgotpassword.setVisibility(View.GONE);
                tv_enter_password.setVisibility(View.GONE);
                lo_create_account.setVisibility(View.VISIBLE);
                et_password.setVisibility(View.VISIBLE);
                break;

            case 3:
                // Adds the blogger sign-up fragment over this one with a back-stack entry, so
                // pressing back returns to this form.
                FragmentBloggerSignUp fragment = new FragmentBloggerSignUp();
                fm.beginTransaction().add(R.id.lo_fragment, fragment, "FRAGMENT_BLOGGER_SIGNUP").addToBackStack("FRAGMENT_BLOGGER_SIGNUP").commit();
                // Steps the field back after the hand-off. With loginState set to 3 through
                // setLoginState, it becomes 2, so a later showComponents(getLoginState()) shows
                // the sign-up fields instead of adding the fragment again.
                this.loginState--;
                break;

        }
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Getting the requested image
     *
     * @param requestCode Code to identify from where it was called
     * @param resultCode  Result of the process (Ok, Cancel, etc.)
     * @param intent      Intent from where it was called
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Calls Fragment's own onActivityResult before handling the picture.
        super.onActivityResult(requestCode, resultCode, intent);

        Log.d(TAG, "handleActivityResult() requestCode: " + requestCode +
                ", resultCode: " + resultCode +
                ", data: " + intent);

        if (resultCode == Activity.RESULT_OK) {
            // The loader gets mode 1 when the request came from the storage path
            // (REQUEST_WRITE_STORAGE) and 0 otherwise, and it shows the image in iv_add_picture.
            LoadImageAsynT loadImageAsyn =
                    new LoadImageAsynT(context, iv_add_picture, requestCode == Constants.REQUEST_WRITE_STORAGE ? 1 : 0, new LoadImageAsynT.ReturnBitmapListener() {
                        @Override
                        public void OnReturnBitmap(Bitmap photoBuffer, String pathImage) {
                            // Stores the path first, then the bitmap, so signUp sees both from the
                            // same load.
                            path = pathImage;
                            saveProfileImageInBuffer(photoBuffer);
                        }

                    });

            try {
                // A null intent makes getData throw before execute runs, so the task has not
                // started yet and can still be executed once with the fallback source below.
                loadImageAsyn.execute(intent.getData());  //get the image from the intent

            } catch (Exception e) {
                // camera crashed because it returns null data
                Log.e(TAG, "camera returned null data");
                // Recovers the image from MediaAquUtils.getImageFromResult when the intent gave no
                // data.
                loadImageAsyn.execute(MediaAquUtils.getImageFromResult(context, resultCode, intent));
            }
        }
    }

    private void saveProfileImageInBuffer(Bitmap photoBuffer) {

        // Only keeps the reference; the bitmap is not copied or scaled here.
        profilePictureBitmap = photoBuffer;
    }

    /**
     * Getting the results of the permissions to access gallery or storage in order to upload an image {@link MediaAquUtils#openGallerySingle(Activity)}
     *
     * @param requestCode  The asked code
     * @param permissions  The permission
     * @param grantResults Result granted or not
     */

    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code asks for a single permission, so only grantResults[0] is checked. An
        // empty array, as Android returns for a cancelled request, does nothing, and so does a
        // denial.
        switch (requestCode) {
            case Constants.REQUEST_WRITE_STORAGE: { //only one permission asked

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage permission granted, open the gallery
                    MediaAquUtils.openGallerySingle((Activity) context);
                }
            }
            // The break sits after the case block's closing brace, which still ends the case.
            break;

            case Constants.REQUEST_WRITE_STORAGE_CAMERA: { //Only one permission asked
                // On a grant the camera opens right away; the resulting image comes back through
                // handleActivityResult.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Camera permission granted, launch the camera
                    MediaAquUtils.openCamera((Activity) context);
                }
                break;
            }
        }
    }
}
