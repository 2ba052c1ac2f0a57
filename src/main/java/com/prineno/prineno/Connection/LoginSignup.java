/*
 * Static helpers that sign a user up, log them in and log them out against the app's web API,
 * sending each call through the shared Volley queue. The email, Facebook and Twitter entry paths
 * all end the same way: the returned user JSON and its "_id" are stored in the preference file,
 * the in-memory User is set from that JSON, and setUserType runs. setUserType fetches the type
 * list, sends the id of the "traveler" type with a PUT, then opens the main traveler screen,
 * uploading a signup picture afterwards if one was given. Logout and account linking clear or
 * update the same preferences and the social SDK sessions. The Context passed in must be an
 * Activity, and an AppCompatActivity for the social and settings flows, because the code casts it.
 */
package com.prineno.prineno.Connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.prineno.prineno.Activities.ConnectActivity;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Fragments.FragmentSettingsAccount;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.SettingsHelper;
import com.prineno.prineno.Utilities.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.pinterest.android.pdk.PDKClient;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSignup {
    /**
     * Log tag for this class, also passed to Utils.errorhandler so that its error reports name
     * this class.
     */
    private static String TAG = "LoginSignUp";

    /**
     * Name of a preference file that logout clears along with the others; nothing in this class
     * writes to it.
     */
    private static final String PREFS_NAME = "cookies-prineno";

    /**
     * Starts main activity for travelers
     *
     * @param c context
     */
    public static void startMainActivity(Context c) {
        Intent intent = new Intent(c, TravelerMainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the whole existing task, so Back from the main
        // screen cannot return to the login or signup screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The cast in the next line needs c to be an Activity; any other Context throws
        // ClassCastException after the new screen has already been requested.
        c.startActivity(intent);
        ((Activity) c).finish();
    }

    /**
     * Starts the connect activity
     *
     * @param c context
     */
    public static void startConnectActivity(Context c) {
        Intent i = new Intent(c, ConnectActivity.class);
        // Same task-clearing flags as startMainActivity, so after logout the connect screen
        // becomes the only screen in the task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        c.startActivity(i);
        ((Activity) c).finish();
    }

    /**
     * Interfaces
     */
    public interface validateMail{
        /**
         * Receives the Boolean parsed from the body of the checkemail reply; it is not called when
         * the request fails.
         */
        void returnResponse(Boolean response);
    }

    /**
     * Validates if the emails has been already registered
     * @param email
     * @param c
     * @param vm
     */
    public static void validateMailAccount(final String email, final Context c,final validateMail vm){
        RequestQueue queue = VolleySingleton.getInstance(c).getRequestQueue();
        BooleanRequest postRequest = null;
        try {
            JSONObject postparams = new JSONObject();
            // The body is built as a JSONObject and sent as its string form, because
            // BooleanRequest takes a raw string body rather than a JSONObject.
            postparams.put("email", email);
            postparams.put("key", "YOUR_API_KEY");
            final String requestBody = postparams.toString();
            // The reply body is read as plain text and turned into a Boolean, so only the text
            // "true" in any letter case counts as registered; for example "1" or "\"true\"" gives
            // false.
            postRequest = new BooleanRequest(Request.Method.POST,
                    Constants.PRINENO_URL + "/webapi/checkemail",requestBody,
                    new Response.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            Log.d("Email registered?", response.toString());
                            // Runs on the main thread, as Volley delivers replies there, so vm may
                            // update the UI directly.
                            vm.returnResponse(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                        Log.e("Validate mail", error.toString())  ;
                        // On failure only the shared error handler runs; vm is never called, so a
                        // caller waiting on vm gets no answer.
                        Utils.errorhandler(error, TAG, c);
                }
            }) {
            };
            queue.add(postRequest);
        } catch (JSONException e) {
            // If building the body fails, nothing is queued and vm is never called.
            e.printStackTrace();
        }
    }
    /**
     * Custom volley Boolean request class
     */
    public static class BooleanRequest extends Request<Boolean> {

        private final Response.Listener<Boolean> mListener;
        private final Response.ErrorListener mErrorListener;
        private final String mRequestBody;
        private final String PROTOCOL_CHARSET = "utf-8";
        /**
         * Gives "application/json; charset=utf-8"; getBody encodes with the same charset, so the
         * header and the bytes match.
         */
        private final String PROTOCOL_CONTENT_TYPE  = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

        public BooleanRequest(int method, String url, String requestBody, Response.Listener<Boolean> listener,
                              Response.ErrorListener errorListener) {
            // The error listener goes to the base class and is also kept here, because
            // deliverError is overridden to call it directly.
            super(method, url, errorListener);
            this.mListener = listener;
            this.mErrorListener = errorListener;
            this.mRequestBody = requestBody;
        }

        @Override
        protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
            Boolean parsed;
            try {
                // The charset comes from the Content-Type header; Volley's parseCharset falls back
                // to ISO-8859-1 when none is given. Boolean.valueOf ignores letter case but not
                // whitespace, so "TRUE" gives true while "true\n" gives false.
                parsed = Boolean.valueOf(new String(response.data, HttpHeaderParser.parseCharset(response.headers)));
            } catch (UnsupportedEncodingException e) {
                // Fallback when the header names an unknown charset; the platform default charset
                // decodes the bytes instead.
                parsed = Boolean.valueOf(new String(response.data));
            }
            // The cache entry is built from the reply headers, so any caching follows the server's
            // cache headers.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }


        @Override
        protected VolleyError parseNetworkError(VolleyError response) {
            return super.parseNetworkError(response);
        }

        @Override
        protected void deliverResponse(Boolean response) {
            mListener.onResponse(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            mErrorListener.onErrorResponse(error);
        }

        @Override
        public String getBodyContentType() {
            return PROTOCOL_CONTENT_TYPE;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            try {
                // A null body sends the request with no body; otherwise the string is encoded in
                // the same charset named in getBodyContentType.
                return mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
            } catch (UnsupportedEncodingException uee) {
                // Logged at the highest level and the request goes out with no body instead of
                // failing.
                VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, PROTOCOL_CHARSET);
                return null;
            }
        }
    }

    /**
     * Registers by email
     *
     * @param c context
     * @param registerDetails user's details
     */
    public static void emailSignUp(final Context c, final JSONObject registerDetails, final Bitmap bm, final String path) {
        // The progress dialog opened here is closed in both the success and the error listener.
        PrinenoDialogs.startProgress(c);
        RequestQueue queue = VolleySingleton.getInstance(c).getRequestQueue();

        // registerDetails is sent as the JSON body; a successful reply is expected to be the new
        // user's object, including its "_id".
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.PRINENO_URL + "/webapi/signup",registerDetails,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        PrinenoDialogs.stopProgress();
                        // Backslashes are stripped only in the log text; the stored and parsed
                        // JSON keeps them.
                        Log.d("User registered?", response.toString().replaceAll("\\\\",""));
                        try {
                            // USER_ID and user_data are the keys getUserStatus and the other login
                            // paths rely on; a stored USER_ID lets the next launch skip the
                            // connect screen.
                            SharedPreferences sp = c.getSharedPreferences(c.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                            sp.edit().putString("USER_ID", response.getString("_id"))
                                    .putString("user_data", response.toString())
                                    .apply();
                            // The in-memory user is set from the same JSON that was just stored,
                            // so both copies start out equal.
                            User.setUser(new Parsers().userParser(response.toString()));
                            //Update profile picture?
                            PP pp;
                            // A picture chosen at signup is wrapped in a PP together with its
                            // local path and upload endpoint; it is passed through setUserType and
                            // uploaded only after the type has been registered.
                            if (bm != null) {
                                pp = new PP();
                                pp.setBm(bm);
                                pp.setEp("/webapi/profilepicture");
                                pp.setPath(path);
                            }else{
                                pp = null;
                            }
                            // New email accounts are always registered as "traveler", with no RSS
                            // feed.
                            setUserType(c,"traveler",null,pp);
                        } catch (JSONException e) {
                            Log.e("Signup Error", "No msg found!");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PrinenoDialogs.stopProgress();
                Log.e("Signup Error", error.toString());
                Utils.errorhandler(error, TAG, c);
            }
        }) {
        };
        queue.add(postRequest);
    }

    /**
     * Logins by email
     *
     * @param c context
     * @param userDetails JSON with user's information
     */
    public static void emailLogin(final Context c, final JSONObject userDetails, final int RETRIES) {
        // Unlike signup, no progress dialog is shown for this request.
        RequestQueue queue = VolleySingleton.getInstance(c).getRequestQueue();
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.PRINENO_URL + "/webapi/login", userDetails,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString().replaceAll("\\\\",""));
                        try {
                            // Same storage steps as signup: the id and the raw user JSON go to the
                            // preference file before the in-memory user is set.
                            SharedPreferences sp = c.getSharedPreferences(c.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                            sp.edit().putString("USER_ID", response.getString("_id"))
                                    .putString("user_data", response.toString())
                                    .apply();
                            User.setUser(new Parsers().userParser(response.toString()));
                            // No picture is uploaded on login, so the PP argument is null.
                            setUserType(c,"traveler",null,null);
                        } catch (JSONException e) {
                            // A reply without "_id" is only logged and the user remains on the
                            // login screen.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // RETRIES is 0 on the first attempt. Any error then logs out locally, without
                // opening the connect screen, and tries once more with 1. The retry is queued when
                // the logout has answered, so its cleanup cannot undo the new login. A second
                // failure of any kind, network errors included, shows the invalid credentials dialog.
                if (RETRIES == 0){
                    logout(c, 0, new Runnable() {
                        @Override
                        public void run() {
                            emailLogin(c,userDetails,1);
                        }
                    });
                }else {
                    Log.e(TAG, error.getMessage() + " - " + error.getLocalizedMessage() + " - " + error);
                    PrinenoDialogs.commonDialog(c, c.getString(R.string.error), "You have entered an invalid username or password");
                }
            }
        }){
        };
        queue.add(jsonRequest);
    }

    /**
     * Logs out an user by cleaning shared preferences
     *
     * @param c context
     */
    public static void logout(final Context c, final int startConnect) {
        // Delegates with no follow-up action.
        logout(c, startConnect, null);
    }

    /**
     * As logout(c, startConnect), then runs then, if given, once the server has answered.
     */
    public static void logout(final Context c, final int startConnect, final Runnable then) {
        // All local cleanup runs only in the success listener. If the server call fails,
        // preferences, the cached user and the social sessions are left as they are, and the error
        // is only logged before then runs. Only startConnect equal to 1 opens the connect screen
        // afterwards.
        RequestQueue r = VolleySingleton.getInstance(c).getRequestQueue();
        // POST with no parameters; the text of the reply is ignored, and only success or failure
        // decides the branch taken.
        final StringRequest req = new StringRequest(Request.Method.POST,
                Constants.PRINENO_URL + "/logout", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Facebook, Twitter and Pinterest sessions are cleared first, so a later social
                // login has to sign in again.
                logoutFromFacebook();
                logoutFromTwitter();
                logoutFromPinterest();
                User.getInstance();
                User.NullUser();
                SharedPreferences sp = c.getSharedPreferences(c.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // Four preference files are cleared in turn: the main one, notification settings,
                // privacy settings and the cookie file. apply writes them to disk in the
                // background.
                sp.edit().clear().apply();
                sp = c.getSharedPreferences("SETTINGS_NOTIFICATIONS", Context.MODE_PRIVATE);
                sp.edit().clear().apply();
                sp = c.getSharedPreferences("SETTINGS_PRIVACY", Context.MODE_PRIVATE);
                sp.edit().clear().apply();
                sp = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                sp.edit().clear().apply();
                // The cast needs c to be an Activity, in the same way as startConnectActivity.
                CacheService cacheService = CacheService.getInstance((Activity) c);
                cacheService.deleteFiles();
                try {
                    // An IOException here is only printed, and the remaining steps still run.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (startConnect == 1)
                    startConnectActivity(c);
                if (then != null)
                    then.run();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, error.toString());
                if (then != null)
                    then.run();
            }
        }) {
        };
        r.add(req);
    }

    /**
     * Logs out from Facebook
     */
    private static void logoutFromFacebook() {
        // Clears the Facebook SDK login state kept on this device.
        LoginManager.getInstance().logOut();
    }

    /**
     * Clears the active Twitter session
     */
    private static void logoutFromTwitter() {
        // Only the active Twitter session is cleared.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * Logs out from Pinterest, ignoring any failure
     */
    private static void logoutFromPinterest() {
        try{
            // Any exception from the Pinterest client is swallowed, so logout and unlinking go on
            // even if it fails.
            PDKClient.getInstance().logout();
        }catch(Exception e){}
    }

    /**
     * Posts to the given path, which is appended to the base URL. On success it clears the
     * matching social id on the in-memory user and that network's session, then tells the account
     * settings screen to unlink it. c must be an AppCompatActivity.
     */
    public static void disconnectFromSocialNetwork(final Context c, String url, final String socialNetworkName){
        RequestQueue r = VolleySingleton.getInstance(c).getRequestQueue();
        final StringRequest sr = new StringRequest(Request.Method.POST,
                Constants.PRINENO_URL + url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("disc account resp", response);
                // Only the exact names "facebook", "twitter" and "pinterest" clear anything
                // locally; any other name skips the switch but still reaches the unlink call
                // below.
                switch (socialNetworkName) {
                    case "facebook":

                        User.getInstance().setFacebookId(null);
                        logoutFromFacebook();
                        break;
                    case "twitter":
                        User.getInstance().setTwitterId(null);
                        logoutFromTwitter();

                        break;
                    case "pinterest":
                        User.getInstance().setPinterestId(null);
                        logoutFromPinterest();

                        break;
                }

                // The fragment is found by tag; when the account settings screen is not showing,
                // the lookup gives null and no UI is updated.
                FragmentSettingsAccount fsa = (FragmentSettingsAccount) ((AppCompatActivity) c).getSupportFragmentManager().findFragmentByTag("FRAGMENT_SETTINGS_ACCOUNT");
                if (fsa != null) {
                  fsa.unlink(socialNetworkName);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Social logout Error", error.toString());
                // The error body is logged when the server sent one; the user sees no message on
                // failure.
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        Log.e("Error logout Error", new VolleyError(new String(error.networkResponse.data)).toString());
                    }
                }
            }
        }) {
        };
        r.add(sr);
    }

    /**
     * List of Facebook permissions
     */
    public static final List<String> permissions = new ArrayList<String>() {{
        add("public_profile");
        add("user_birthday");
        add("user_location");
        add("email");
    }};

    /**
     * Logins or signup by Facebook if the user is not registered
     *
     * @param c             context
     * @param callbackManager
     */
    public static void facebookSignupLogin(final Context c, CallbackManager callbackManager, final int origin) {
        // Starts the login UI, then registers the callback. The callback only fires once the
        // hosting activity passes its activity results to callbackManager, which is how the
        // Facebook SDK delivers them.
        LoginManager.getInstance().logInWithReadPermissions((AppCompatActivity) c, permissions);
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e(TAG, "Login ok");
                        // The token string is captured here because the Graph callback below adds
                        // it to the profile JSON.
                        final String accessToken = loginResult.getAccessToken().getToken();
                        Log.i("accessToken", " onSuccess");

                        // The Graph "me" request fetches the fields listed below; when it
                        // completes, the token is added and the object goes to
                        // saveSocialNetworkUser with the Facebook signup endpoint.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        Log.i("Login facebook", object.toString() + " " + response.toString());
                                        String id = null;
                                        try {
                                            id = object.getString("id");
                                            try {
                                                URL profile_picture = new URL("http://graph.facebook.com/" + id + "/picture?type=large");
                                                // Only accessToken from this object is forwarded:
                                                // saveSocialNetworkUser builds its request body from
                                                // that single field.
                                                object.put("accessToken", accessToken);
                                                saveSocialNetworkUser(c, object, "/webapi/signupfacebook",origin);
                                            } catch (MalformedURLException e) {
                                                e.printStackTrace();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Graph API field list; picture.type(large) asks for the large profile
                        // picture inside the reply.
                        parameters.putString("fields", "id,first_name, last_name,name,email,gender, birthday, picture.type(large)");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged, and no dialog or screen change
                        // follows.
                        Log.i("accessToken ", "CANCEL");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.i("accessToken", "ERROR: " + exception.toString());
                    }
                });
    }

    /**
     * Saves the user from a social network
     *
     * @param c context
     */
    public static void saveSocialNetworkUser(final Context c, JSONObject registerDetails,String endpoint, final int origin) {
        // origin 0 means signing in or up from the connect flow, so the user is stored and typed
        // as after email login. Any other value links the network to the signed-in account through
        // connectSocialNetwork.
        PrinenoDialogs.startProgress(c);
        RequestQueue queue = VolleySingleton.getInstance(c).getRequestQueue();
        // The request body holds only the access token; if registerDetails lacks it, the exception
        // is printed and an empty object is sent.
        JSONObject postparams = new JSONObject();
        try {
            postparams.put("accessToken", registerDetails.getString("accessToken"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Social Net json", "access token payload prepared");
        if (origin == 0) {
            // The endpoint passed in is posted to directly; its reply is treated as a user object,
            // exactly as in emailLogin.
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST,
                    Constants.PRINENO_URL + endpoint, postparams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("Save user resp", response.toString());
                            try {
                                SharedPreferences sp = c.getSharedPreferences(c.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                                sp.edit().putString("USER_ID", response.getString("_id"))
                                        .putString("user_data", response.toString())
                                        .apply();
                                User.setUser(new Parsers().userParser(response.toString()));
                                setUserType(c,"traveler",null,null);
                            } catch (JSONException e) {
                                Log.e("Social net login Error", "No msg found!");
                                e.printStackTrace();
                            }
                            // Closed even when storing failed, so the dialog never stays open
                            // after a reply.
                            PrinenoDialogs.stopProgress();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PrinenoDialogs.stopProgress();
                    Log.e("Social Login Error", error.toString());
                    Utils.errorhandler(error, TAG, c);
                }
            }) {

            };
            queue.add(postRequest);
        }else{
            // Linking opens no request of its own here, so the dialog is closed at once.
            PrinenoDialogs.stopProgress();
            // Each signup endpoint is mapped to its matching connect endpoint; an endpoint not
            // listed does nothing.
            switch (endpoint) {
                case "/webapi/signupfacebook":
                    connectSocialNetwork(c, postparams, "/common/connectfacebookaccount", "facebook");
                    break;
                case "/webapi/signuptwitter":
                    connectSocialNetwork(c, postparams, "/common/connecttwitteraccount", "twitter");
                    break;
                case "/webapi/signuppinterest":
                    connectSocialNetwork(c, postparams, "/common/connectpinterestaccount", "pinterest");
                    break;
            }
        }
    }

    /**
     * Posts the access token to a connect endpoint. The reply is the updated user, which replaces
     * the stored and in-memory user, and the settings screen is then refreshed and marked as
     * connected to socialNetworkName.
     */
    private static void connectSocialNetwork(final Context c, JSONObject registerDetails, String endpoint, final String socialNetworkName) {
        RequestQueue queue = VolleySingleton.getInstance(c).getRequestQueue();

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST,
                Constants.PRINENO_URL + endpoint, registerDetails,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("Save user resp", response.toString());
                        try {
                            JSONObject loginResponse = new JSONObject(response.toString());
                            SharedPreferences sp = c.getSharedPreferences(c.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                            sp.edit().putString("USER_ID", loginResponse.getString("_id"))
                                    .putString("user_data", response.toString())
                                    .apply();
                            User.setUser(new Parsers().userParser(response.toString()));
                            // Same fragment lookup by tag as in disconnectFromSocialNetwork;
                            // nothing is refreshed when the screen is gone.
                            FragmentSettingsAccount fsa = (FragmentSettingsAccount) ((AppCompatActivity) c).getSupportFragmentManager().findFragmentByTag("FRAGMENT_SETTINGS_ACCOUNT");
                            if (fsa != null) {
                                fsa.updateUser();
                                fsa.isConnectedToSocialNetwork(socialNetworkName);
                            }
                        } catch (JSONException e) {
                            Log.e("Social net login Error", "No msg found!");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Social Login Error", error.toString());
                // err starts as the Volley error and is replaced by one built from the server body
                // when there is one, so the check below searches the server's message text.
                VolleyError err = error;
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        err = new VolleyError(new String(error.networkResponse.data));
                        Log.e("Error Login Error", err.toString());
                    }
                }
                // For example, a body containing "duplicate key error collection" shows that
                // dialog; every other failure is only logged.
                if (err.toString().contains("duplicate key error collection")) {
                    PrinenoDialogs.showErrorDialog(c, "duplicate key error collection");
                }

            }
        }) {
        };
        queue.add(postRequest);
    }

    /**
     * Logins or signup by twitter if the user is not registered
     *
     * @param c context
     * @param twitterAuthClient
     */
    public static void twitterLoginSignup(final Context c, final TwitterAuthClient twitterAuthClient, final int origin) {
        // Opens Twitter authorization in the activity; on success the user's email is requested
        // before the profile is fetched.
        twitterAuthClient.authorize((AppCompatActivity)c, new Callback<TwitterSession>() {
            @Override
            public void success(final Result<TwitterSession> twitterSessionResult) {
                // The email request uses the active session from the session manager.
                final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();

                twitterAuthClient.requestEmail(session, new Callback<String>() {
                    @Override
                    public void success(Result<String> emailResult) {
                        // On success the email address is passed on as given.
                        twitterRequest(c , twitterSessionResult, emailResult.data, origin);
                    }
                    @Override
                    public void failure(TwitterException e) {
                        Log.e("twitter","Twitter kit twitter email get failed");
                        e.printStackTrace();
                        // When the email cannot be read, the Twitter user name is passed in its
                        // place; twitterRequest turns it into an address if the profile holds no
                        // email either.
                        twitterRequest(c , twitterSessionResult, session.getUserName(), origin);
                    }
                });
            }

            @Override
            public void failure(TwitterException e) {
                Log.e("twitter","Twitter kit twitter login failed");
                e.printStackTrace();
                // A failed authorization clears any active session, so the next attempt starts
                // fresh.
                TwitterCore.getInstance().getSessionManager().clearActiveSession();
            }
        });
    }

    private static void twitterRequest(final Context c , Result<TwitterSession> twitterSessionResult, final String email, final int origin){
        // verifyCredentials with includeEntities false, skipStatus false and includeEmail true
        // fetches the signed-in profile, including its email when Twitter allows it.
        TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(false, false, true).enqueue(new Callback<com.twitter.sdk.android.core.models.User>() {
            @Override
            public void success(Result<com.twitter.sdk.android.core.models.User> result) {
                JSONObject registerDetails = new JSONObject();
                com.twitter.sdk.android.core.models.User twitterUser = result.data;
                String mail;
                if (twitterUser.email != null && !twitterUser.email.equals(""))
                    mail = twitterUser.email;
                else
                    mail = email.toLowerCase()+"@mail.example";
                try {
                    // The profile fields are copied into one object; removing "_normal" from the
                    // image URL, for example "a_normal.jpg" to "a.jpg", points at the full-size
                    // image.
                    registerDetails.put("accessToken", twitterSessionResult.data.getAuthToken().token)
                            .put("name", twitterUser.name)
                            .put("screen_name", twitterUser.screenName)
                            .put("description", twitterUser.description)
                            .put("id", twitterUser.id)
                            .put("id_str", twitterUser.idStr)
                            .put("profile_image_url", twitterUser.profileImageUrl.replace("_normal", ""))
                            .put("url", twitterUser.url);
                    // The serialized JSON is rebuilt with every backslash removed, so escaped
                    // slashes in the URLs, such as "\/", become "/".
                    JSONObject registerDetailsNew = new JSONObject(registerDetails.toString().replace("\\", ""));
                    saveSocialNetworkUser(c, registerDetailsNew, "/webapi/signuptwitter",origin);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(TwitterException exception) {
                Log.d("TwitterKit", "Verify Credentials Failure", exception);
                // On a failed profile fetch during sign-in, the user is logged out locally without
                // the connect screen opening; a failed link attempt leaves the state as it is.
                if (origin == 0)
                    LoginSignup.logout(c,0);
            }
        });
    }

    /**
     * Get the User status
     * */
    public static void getUserStatus(final Context c){
        // A stored USER_ID is the only thing that decides whether the user counts as logged in at
        // startup.
        SharedPreferences sp = c.getSharedPreferences(c.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String user = sp.getString("USER_ID", null);
        if(user!=null) {
            //Load user data
            WebServices.updateUser(c, new WebServices.ReturnUser() {
                @Override
                public void returnUser(String response) {
                    User.setUser(new Parsers().userParser(response));
                    loadTravelerSettings(c);
                    startMainActivity(c);
                }
            });
        } else
            LoginSignup.startConnectActivity(c);
    }

    /**
     * Requests privacy and notification settings only when no cached value exists under the
     * "PRIVACY" or "NOTIFICATIONS" keys. The callbacks here do nothing with the returned values.
     */
    private static void loadTravelerSettings(final Context c){
        SettingsHelper settingsHelper = new SettingsHelper(c);
        SharedPreferences sp = c.getSharedPreferences("SETTINGS_PRIVACY", Context.MODE_PRIVATE);
        String privacySettings = sp.getString("PRIVACY", null);
        if(privacySettings == null) {
            // The privacy request can throw JSONException while being built; it is printed and the
            // notification check still runs.
            Log.e(TAG, "no privacy settings found");
            try {
                settingsHelper.getTravelerPrivacySettings( new SettingsHelper.ReturnPrivacySettings() {
                    @Override
                    public void returnPrivacySettings(boolean show_profile_picture, String show_age, String show_birthday,
                                                      int post_rules, String social_connections, int reviews_allowed) {}

                    @Override
                    public void returnPrivacyTexts(String show_age, String show_birthday,
                                                   int post_rules, String social_connections, int reviews_allowed) {}
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sp = c.getSharedPreferences("SETTINGS_NOTIFICATIONS", Context.MODE_PRIVATE);
        String notificationSettings = sp.getString("NOTIFICATIONS", null);
        if(notificationSettings == null) {
            Log.e(TAG, "no notifications settings found");
            settingsHelper.getTravelerNotificationsSettings(new SettingsHelper.ReturnNotificationsSettings() {
                @Override
                public void returnNotificationsSettings(boolean notifyOnNewRequest, boolean notifyOnMessage,
                                                        boolean notifyOnToReview, boolean notifyOnTrip) {}
            });
        }
    }

    /**
     * Interfaces
     */
    public interface ReturnUserType{
        /**
         * Receives the parsed list of user types; it is not called when the request fails.
         */
        void returnUserType(List<User.UserType> userTypeList);
    }

    public interface ReturnUser{
        /**
         * Callback carrying a parsed User object.
         */
        void returnUser(User user);
    }

    /**
     * Gets the user types
     * @param c
     * @param returnUserType
     */
    public static void getUserTypes(final Context c, final ReturnUserType returnUserType){
        // The progress dialog is closed in both listeners, before the callback or the error
        // handler runs.
        PrinenoDialogs.startProgress(c);
        RequestQueue queue = VolleySingleton.getInstance(c).getRequestQueue();
        // GET with the API key in the query string rather than in a body.
        StringRequest getRequest = new StringRequest(Request.Method.GET,
                Constants.PRINENO_URL + "/webapi/usertypes?key=YOUR_API_KEY",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("User types", response);
                        PrinenoDialogs.stopProgress();
                        // The raw reply is parsed into UserType objects, and setUserType searches
                        // that list by identifier.
                        returnUserType.returnUserType(new Parsers().userTypeListParser(response));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PrinenoDialogs.stopProgress();
                Utils.errorhandler(error, TAG, c);
            }
        }) {
        };
        queue.add(getRequest);
    }

    /**
     * Holds a profile picture waiting to be uploaded: the bitmap, its local path and the endpoint.
     * Each field stays null until its setter is called, and emailSignUp sets all three before
     * passing it on.
     */
    public static class PP{
        private String path;
        private String ep;
        private Bitmap bm;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getEp() {
            return ep;
        }

        public void setEp(String ep) {
            this.ep = ep;
        }

        public Bitmap getBm() {
            return bm;
        }

        public void setBm(Bitmap bm) {
            this.bm = bm;
        }
    }

    /**
     * Sets the user tipe based on the user selection
     * @param c
     * @param type
     * @param RSSFEED
     */
    public static void setUserType(final Context c, final String type, final String RSSFEED, final PP pic){
        // Fetches all types and registers the first one whose identifier equals type. For example,
        // from [guide, traveler] with type "traveler", the second entry's id is sent. With no
        // match, nothing is registered and no screen opens.
        getUserTypes(c, new ReturnUserType() {
            @Override
            public void returnUserType(List<User.UserType> userTypeList) {
                for (int i = 0; i < userTypeList.size(); i++) {
                    if(userTypeList.get(i).getIdentifier().equals(type)){
                        registerUserType(c, userTypeList.get(i).getId(),RSSFEED,pic);
                        // The Firebase token is sent alongside the type request without waiting
                        // for it; the Firebase SDK returns null from getToken when no token has
                        // been generated yet.
                        WebServices.updateToken(c, FirebaseInstanceId.getInstance().getToken());
                        break;
                    }
                }
            }
        });
    }

    /**
     * Registers the user type
     * @param c
     * @param RSSFEED
     */
    private static void registerUserType(final Context c, final String userTypeId, final String RSSFEED,final PP pic){
        // A second progress dialog for the PUT; it is closed in both listeners.
        PrinenoDialogs.startProgress(c);
        RequestQueue queue = VolleySingleton.getInstance(c).getRequestQueue();
        // PUT to selectusertype; getParams below sends the type id as a form field, which Volley
        // encodes into the body.
        StringRequest putRequest = new StringRequest(Request.Method.PUT,Constants.PRINENO_URL + "/webapi/selectusertype",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Loginsignup", "setting usertype");
                        SharedPreferences sp = c.getSharedPreferences(c.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        // The literal "traveler" is stored whatever userTypeId was sent.
                        sp.edit().putString("USER_TYPE", "traveler").apply();
                        PrinenoDialogs.stopProgress();
                        // A blogger's feed goes to the server once the type is set.
                        if (RSSFEED != null)
                            WebServices.updateSettingsTraveler(c, new JSONObject(Collections.singletonMap("rssURL", RSSFEED)),
                                    Constants.BLOGGER_RSS_FEED_ENDPOINT, new WebServices.ReturnStringResponse() {
                                        @Override
                                        public void returnStringResponse(String response) {}
                                    });
                        // This finishes the current activity, which is why the picture upload
                        // below uses the application context.
                        startMainActivity(c);
                        // The upload is queued only after the type request succeeds. A null pic
                        // means no picture was chosen at signup. The signup screen has just been
                        // finished, so the upload and its callback run on the application.
                        if(pic != null)
                            WebServices.updateProfilePictures(c.getApplicationContext(),pic.getBm(), pic.getPath(), pic.getEp(),true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the type is not stored, no main screen opens and any pending picture
                // is not uploaded.
                PrinenoDialogs.stopProgress();
                Log.e(TAG, error.toString());
                Utils.errorhandler(error, TAG, c);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                // The only form field sent: "type" set to the id chosen in setUserType.
                params.put("type", userTypeId);
                return params;
            }
        };
        queue.add(putRequest);
    }
}
