/*
 * Wraps the app's HTTP calls to the base URL in Constants. Most methods build one Volley request,
 * add it to the shared VolleySingleton queue, and pass the raw body or a model from a fresh
 * Parsers instance to one of the callback interfaces declared at the end. Failures are handed to
 * Utils.errorhandler or only logged in many methods, and then the caller's callback is not
 * invoked. Image uploads go through Ion multipart requests instead. Those uploads add a Cookie
 * header built from two stored preference values and report progress through one notification,
 * whose manager and builder are static fields set by NotifManagerSetup. Saving or updating a trip
 * or moment chains into cover or picture uploads and then into goToTripDetails, which reloads the
 * trip and resets the fragment back stack.
 */
package com.prineno.prineno.Connection;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Fragments.FragmentMyProfile;
import com.prineno.prineno.Fragments.FragmentNotifications;
import com.prineno.prineno.Fragments.FragmentTripDetail;
import com.prineno.prineno.Models.Chat;
import com.prineno.prineno.Models.Media;
import com.prineno.prineno.Models.Moment;
import com.prineno.prineno.Models.SocialRelated;
import com.prineno.prineno.Models.Trip;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;
import com.prineno.prineno.Utilities.PrinenoDialogs;
import com.prineno.prineno.Utilities.MediaAquUtils;
import com.prineno.prineno.Utilities.Utils;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a Context only for its two instance methods, setCookie and sendFriendRequestTraveler.
 * Every other request method is static and takes the Context as an argument, so most callers never
 * need an instance.
 */
public class WebServices {
    /**
     * Used as the log tag in some methods and passed as the tag argument to Utils.errorhandler by
     * most error listeners; updateUser passes its own literal instead.
     */
    private static String TAG = "webservices_x";
    /**
     * Set once by the constructor and read only by setCookie and sendFriendRequestTraveler, which
     * queue their requests with it and, in setCookie, hand it to the progress and error helpers.
     */
    private Context context;
    public WebServices(Context context) {
        this.context = context;
    }

    /**
     * Name of the shared-preferences file that holds user_cookie_string and session_cookie_string.
     * The Ion uploads and the two delete methods read both keys from it and join them with "; "
     * into a Cookie header.
     */
    private static final  String PREFS_NAME = "cookies-prineno";
    /**
     * Default passed to getString when a cookie key is absent, so the Cookie header is still built
     * from two parts and the lookup never yields null.
     */
    private static final String PREF_DEFAULT_STRING = "";

    /**
     * The text of the server's error answer, or "" when there is none (a timeout, no connection).
     */
    private static String errorBody(VolleyError error) throws UnsupportedEncodingException {
        // Decodes with UTF-8 whatever charset the response headers declare, unlike the
        // parseNetworkError overrides further down, which use HttpHeaderParser.parseCharset; every
        // caller must catch the checked UnsupportedEncodingException.
        return error.networkResponse == null ? "" : new String(error.networkResponse.data, "utf-8");
    }
    //Notification for uploading files

    private static int notifyID = 1;
    /**
     * Static so that upload callbacks, which run long after the calling method has returned, can
     * still reach them; both stay null until the first NotifManagerSetup call and are replaced on
     * each later call.
     */
    private static NotificationManager mNotificationManager;
    /**
     * Each NotifManagerSetup call swaps in a fresh builder, so any content text or progress set on
     * the previous builder is dropped when the setup runs again.
     */
    private static NotificationCompat.Builder mNotifyBuilder;
    /**
     * Must run before anything touches mNotificationManager or mNotifyBuilder; the upload methods
     * call it at their start or inside their callbacks. On Android O and later it also registers
     * the channel and tags the builder with the same id, because there a notification must name an
     * existing channel to be shown.
     */
    static void NotifManagerSetup(Context context){
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so on older versions the manager is used
        // exactly as returned by getSystemService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mNotificationManager = setUpChannel(context, mNotificationManager );
        }
        // The builder starts with the app name and the uploading_image text; the upload callbacks
        // later change the text and progress bar and post it under the shared notifyID.
        mNotifyBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getResources().getString(R.string.uploading_image))
                .setSmallIcon(android.R.drawable.ic_menu_upload);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // This id must equal the one passed to NotificationChannel in setUpChannel; a builder
            // pointing at an id that was never registered would target a channel that does not
            // exist.
            mNotifyBuilder.setChannelId("some_channel_id");
        }

    }
    /**
     * Returns the same manager it was given once the channel is registered. Creating a channel
     * whose id already exists does not add a second one, so repeated NotifManagerSetup calls leave
     * a single channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationManager setUpChannel(Context context, NotificationManager mNotificationManager) {

        // The id of the channel.
        String id = "some_channel_id";
        // The user-visible name of the channel.
        CharSequence name = "Some Channel";
        // IMPORTANCE_LOW posts without sound, and vibration is switched off below, so the frequent
        // progress updates from the picture uploads do not alert the user each time.
        NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
        // Configure the notification channel.
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(false);
        // Registration has to happen before any notification is posted with this channel id, which
        // is why NotifManagerSetup calls this before building and before any notify call.
        mNotificationManager.createNotificationChannel(mChannel);
        return mNotificationManager;
    }

    //COOKIES
    //send the cookie string to the sockets server
    public void setCookie(String cookieQuery){
        // The startProgress call here is matched by stopProgress in both listeners; any new exit
        // path added to this method must also call stopProgress or the progress state is left
        // open.
        PrinenoDialogs.startProgress(context);
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        Log.d("set cookie url", Constants.SOCKET_URL + "/setcookie");
        // cookieQuery is appended after "?" unchanged, so it must already be a URL-encoded query
        // string, for example a=1&b=2 gives SOCKET_URL/setcookie?a=1&b=2. The log line above
        // prints the URL without the query.
        StringRequest cookieRequest = new StringRequest(Request.Method.GET, Constants.SOCKET_URL + "/setcookie?" + cookieQuery,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PrinenoDialogs.stopProgress();
                        Log.d("set cookie Response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error set cookie", error.toString());
                        PrinenoDialogs.stopProgress();
                        // Besides stopping the progress, failures are passed to Utils.errorhandler
                        // with the shared TAG; the success path only logs the server's answer and
                        // returns nothing to the caller.
                        Utils.errorhandler(error, TAG, context);
                    }
                }
        );
        requestQueue.add(cookieRequest);
    }

    //HASHTAGS
    public static void getHashTags(final Context context, final ReturnHashtagsList hashtags){
        // The progress started here is stopped in both listeners. On failure only a log line is
        // written and hashtagsList is never called, so callers must not depend on receiving a
        // list.
        PrinenoDialogs.startProgress(context);
        RequestQueue queueUserData = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest getHashtags = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/tags",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Parsers parsers = new Parsers();
                        // HashtagsParser turns the raw body into the list handed to the callback;
                        // the callback runs before stopProgress, so any work it does happens while
                        // the progress state is still open.
                        List<SocialRelated.Hashtag> hashtagList = parsers.HashtagsParser(Response);
                        hashtags.hashtagsList(hashtagList);
                        PrinenoDialogs.stopProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error", error.toString());
                        PrinenoDialogs.stopProgress();
                    }
                }
        );
        queueUserData.add(getHashtags);
    }

    //TRIP CATEGORIES
    public static void getTripCategories(final Context context, final ReturnCategoriesList catList){
        PrinenoDialogs.startProgress(context);
        // Created once outside the listener and captured by it; declared final so the anonymous
        // listener class may refer to it.
        final Parsers parsers = new Parsers();
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest getCategories = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/tripcategories",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("trip cat Response", response);
                        // TripCategoryParser returns the categories list that goes straight into
                        // the callback; the response is logged first, which helps compare server
                        // text with the parsed result.
                        catList.returnCategoriesList(parsers.TripCategoryParser(response));
                        PrinenoDialogs.stopProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error", error.toString());
                        PrinenoDialogs.stopProgress();
                        Utils.errorhandler(error, TAG, context);
                    }
                }
        );
        requestQueue.add(getCategories);
    }




    /*NOTIFICATIONS*/
    //Get notifications and return a list
    public static void getNotifications(final Context context, int skip, int resultsPerPage, final ReturnNotifications returnNotifications){

        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Paging is by offset: skip=20 with resultsPerPage=10 produces
        // /common/notifications?skip=20&resultsPerPage=10, which is the third page of ten items.
        StringRequest getNotifications = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/notifications" + "?skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("notifresp: ", Response);
                        Parsers parsers = new Parsers();
                        List<SocialRelated.Notifications> notifications = parsers.notificationsParser(Response);
                        // A fresh Parsers instance converts the body; the resulting list is passed
                        // to returnNotifications without checking for null or emptiness.
                        returnNotifications.returnNotifications(notifications);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error notifi",error.toString());
                        // On failure the error goes to errorhandler and returnNotifications is not
                        // called, so a caller showing a loading state must clear it some other
                        // way.
                        Utils.errorhandler(error,TAG,context);

                    }
                }
        );
        requestQueue.add(getNotifications);
    }
    //Set to "read" a notification
    public static void setNotificationRead(final Context context, final String notifID){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // PUT with a form body; neither listener reports back to the caller, so a failed
        // mark-as-read is only visible in the log.
        StringRequest setNotifRead = new StringRequest(Request.Method.PUT, Constants.PRINENO_URL + "/common/notificationread",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("notif read",response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error notif read",error.toString());
                    }
                }
        ){
            // Volley form-encodes this map into the PUT body as id=<notifID>, since no getBody
            // override replaces it.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", notifID);
                return params;
            }

        };
        requestQueue.add(setNotifRead);
    }
    //(DE)ACCEPT FRIEND REQUEST
    public static void respondFriendRequest(final Context context, String requestId, boolean response){
        // The fragment is looked up before the request is queued, and that instance is captured
        // for both listeners; a null result only skips the refresh later. The cast requires
        // context to be an AppCompatActivity.
        final FragmentNotifications currentFragment = (FragmentNotifications) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("FRAGMENT_NOTIFICATIONS");
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        JSONObject jsObj = null;
        try {
            // The JSON body is {"request": requestId, "response": true or false};
            // JsonObjectRequest sends it as the request content.
            jsObj = new JSONObject()
                    .put("request", requestId)
                    .put("response", response);
            JsonObjectRequest respondFriendRequest = new JsonObjectRequest(Request.Method.PUT, Constants.PRINENO_URL + "/common/respondfriendrequest", jsObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Both listeners refresh the notifications list, so it is reloaded
                            // whether the server accepted the answer or reported an error.
                            if (currentFragment != null) {
                                Log.d("dialog,", "accepted");
                                currentFragment.refreshNotifications();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (currentFragment != null) {
                                Log.d("dialog,", "accepted");
                                currentFragment.refreshNotifications();
                            }
                        }
                    }
            ){
                // Overridden so the response body is never parsed as JSON: a reply that is empty
                // or plain text still counts as success instead of arriving in the error listener
                // as a ParseError.
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        String jsonString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                        // The decoded text is not used; success is reported with a null
                        // JSONObject, which the success listener above ignores.
                        return Response.success(null,
                                HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    }
                }

            };
            requestQueue.add(respondFriendRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** LIKES **/
    //Like things (the endpoint we send changes based on the type of element needs to be liked)
    public static void hitLike(final Context context, final String objectId, final String searchTag, String endpoint, final WebServices.ReturnStringResponse returnStringResponse){
        // endpoint is appended to the base URL as given, and searchTag becomes the form field name
        // carrying objectId, for example searchTag trip sends trip=<objectId>.
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest postLike = new StringRequest(Request.Method.POST, Constants.PRINENO_URL + endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("like ", response);
                        returnStringResponse.returnStringResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error like ",error.toString());
                        Utils.errorhandler(error,TAG,context);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The field name is chosen by the caller, so the same method can send the object
                // id under whatever key each like endpoint expects.
                params.put(searchTag, objectId);
                return params;
            }

        };
        requestQueue.add(postLike);
    }
    //get the like state of an element (the endpoint changes based on the type of element)
    public static void getLike(final Context context, String objectId, String endpoint, final ReturnStringResponse ret){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // GET with ?id=<objectId>; the raw body goes to ret unparsed and the caller interprets the
        // like state from that text.
        StringRequest getLike = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + endpoint + "?id=" + objectId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ret.returnStringResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged and ret is never called, so a caller waiting for
                        // the like state gets no answer on failure.
                        Log.e("Error like", error.toString());
                    }
                }
        );
        requestQueue.add(getLike);
    }

    // TRIPS
    //Get all the trips to discover
    public static void getDiscoverTrips(final Context context, int skip, int resultsPerPage, final ReturnTrips returnTrips){

        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();

        // Offset paging: skip=0 with resultsPerPage=10 requests
        // /common/tripsfeed?skip=0&resultsPerPage=10, the first ten trips of the feed.
        StringRequest getDiscTrips = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/tripsfeed" + "?skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.i(TAG, "getDiscoverTrips() response" + Response);
                        Parsers parsers = new Parsers();
                        // userTripsParser is the same parser used by getMyTrips, getMyDrafts and
                        // getTripsByUser, so all four endpoints are read with one response format.
                        List<Trip> cards = parsers.userTripsParser(Response);
                        returnTrips.returnTripsList(cards);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("Error disc trips",error.toString());
                        Utils.errorhandler(error,TAG,context);
                    }
                }
        );
        requestQueue.add(getDiscTrips);
    }
    //get my trips
    public static void getMyTrips(final Context context, int skip, int resultsPerPage, final ReturnTrips returnTrips){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Same paging and parser as getDiscoverTrips; the error listener only logs, calling
        // neither errorhandler nor returnTrips.
        StringRequest getMyTrips = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/mytrips" + "?skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("my trips Response", Response );
                        Parsers parsers = new Parsers();
                        List<Trip> tripsList = parsers.userTripsParser(Response);
                        returnTrips.returnTripsList(tripsList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are silent to the caller here, unlike getDiscoverTrips, which
                        // also passes them to errorhandler.
                        Log.d("Error",error.toString());
                    }
                }
        );
        requestQueue.add(getMyTrips);
    }
    //get my drafts
    public static void getMyDrafts(final Context context, int skip, int resultsPerPage, final ReturnTrips returnTrips){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Draft trips use their own path but the same query parameters and the same
        // userTripsParser as published trips.
        StringRequest getMyDrafts = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/mydrafttrips" + "?skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("my drafts Response", Response );
                        Parsers parsers = new Parsers();
                        List<Trip> tripsList = parsers.userTripsParser(Response);
                        returnTrips.returnTripsList(tripsList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error",error.toString());
                    }
                }
        );
        requestQueue.add(getMyDrafts);
    }
    //get the trips of a user
    public static void getTripsByUser(final Context context, String userId, int skip, int resultsPerPage, final ReturnTrips returnTrips){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Parameters are joined without URL encoding, for example userId u1, skip 0 and
        // resultsPerPage 10 give ?id=u1&skip=0&resultsPerPage=10; ids must not contain characters
        // such as & or spaces.
        StringRequest getUserTrips = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/tripsbyuser" + "?id=" + userId + "&skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("visit trips Response", response);
                        Parsers parsers = new Parsers();
                        List<Trip> tripsList = parsers.userTripsParser(response);
                        returnTrips.returnTripsList(tripsList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("visit trips Error", error.toString());
                        Utils.errorhandler(error, TAG, context);
                    }
                }
        );
        requestQueue.add(getUserTrips);
    }
    //get trip by id
    public static void getTrip(final Context context, final String id, final ReturnTrip returnTrip){
        // The parser and progress are set up before the request; stopProgress runs in both
        // listeners, and on success after returnTrip has been called.
        final Parsers parser = new Parsers();
        PrinenoDialogs.startProgress(context);
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest getTrip = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/trip" + "?id=" + id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("get trip Response", Response.toString() );
                        // tripParser builds a single Trip from the body; saveTrip uses the same
                        // parser to read the id of a newly created trip.
                        Trip trip = parser.tripParser(Response);
                        returnTrip.returnTrip(trip);
                        PrinenoDialogs.stopProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error get trip Response", error.toString() );
                        PrinenoDialogs.stopProgress();
                        Utils.errorhandler(error,TAG,context);
                    }
                }
        );
        requestQueue.add(getTrip);
    }
    //get moments by trip
    public static void getMomentsByTrip(final Context context, final String tripId, int skip, int resultsPerPage, final ReturnMomentList ret){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // The trip id goes in the trip parameter next to the paging values, for example
        // ?trip=t1&skip=10&resultsPerPage=10 for the second page of ten moments.
        StringRequest getMoments = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/momentsbytrip" + "?trip=" + tripId + "&skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("get moments by trip", Response );
                        Parsers parsers = new Parsers();
                        List<Moment> moments = parsers.momentsByTripParser(Response);
                        ret.returnMomentList(moments);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("get moments by trip", error.toString());
                        Utils.errorhandler(error,TAG,context);
                        // On failure ret is called with null after errorhandler, so
                        // implementations of returnMomentList must handle a null list as well as
                        // an empty one.
                        ret.returnMomentList(null);
                    }
                }
              );
        requestQueue.add(getMoments);
    }
    //get moment by id
    public static void getMoment(final Context context, String momentId, final ReturnMoment returnMoment){
        final Parsers parser = new Parsers();
        PrinenoDialogs.startProgress(context);
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Progress is started before queueing and stopped in both listeners; momentParser builds
        // one Moment from the body.
        StringRequest getMoment = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/moment" + "?id=" + momentId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("get moment Response", Response.toString() );
                        Moment moment = parser.momentParser(Response);
                        returnMoment.returnMoment(moment);
                        PrinenoDialogs.stopProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error get moment", error.toString() );
                        PrinenoDialogs.stopProgress();
                        Utils.errorhandler(error,TAG,context);
                    }
                }
        );
        requestQueue.add(getMoment);
    }
    //go to trip details for better update of data
    private static void goToTripDetails(Context context, String id){
        // Fetches the trip again by id instead of reusing local data, so the detail screen shows
        // what the server returns; getTrip handles the progress calls around that request.
        WebServices.getTrip(context, id, new ReturnTrip() {
            @Override
            public void returnTrip(Trip trip) {
                FragmentTripDetail fragmentTripDetail = new FragmentTripDetail();
                // After this, popBackStack with a null name and POP_BACK_STACK_INCLUSIVE removes
                // every back-stack entry, so the new detail fragment becomes the only one on the
                // stack. The casts require context to be an AppCompatActivity.
                fragmentTripDetail.setTrip(trip);
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                        .add(R.id.lo_fragment_container_undertoolbar, fragmentTripDetail, "FRAGMENT_TRIP_DETAIL")
                        .addToBackStack("FRAGMENT_TRIP_DETAIL")
                        .commit();
            }
        });
    }
    //save a new trip
    public static void saveTrip(final Context context, JSONObject jsObject, final Bitmap bitmap, final String path) throws JSONException {
        // The progress started here is stopped in both listeners before any follow-up upload or
        // navigation begins.
        PrinenoDialogs.startProgress(context);
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        // Serialized once up front; getBody sends these exact bytes, so changes made to jsObject
        // after this call do not affect the request.
        final String requestBody = jsObject.toString();
        StringRequest postTrip = new StringRequest(Request.Method.POST, Constants.PRINENO_URL + "/common/trip",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("save trip response", response );
                        PrinenoDialogs.stopProgress();

                        try {
                            // A non-null path means a cover image was chosen: the raw response is
                            // passed on as the trip id and uploadTripCover navigates when the
                            // upload ends. Otherwise the body is parsed as a trip and its _id
                            // drives goToTripDetails.
                            if ( path != null ){
                                uploadTripCover(context, bitmap, path, response);
                            } else{
                                WebServices.goToTripDetails(context, new Parsers().tripParser(response).get_id());
                            }
                        } catch (Exception e) {
                            // An exception from either branch, such as the body not parsing as a
                            // trip, is only printed, and the user stays on the current screen.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error",error.toString());
                        PrinenoDialogs.stopProgress();
                        // The dialog receives a fixed key; the server's error body is decoded
                        // below and only written to the log.
                        PrinenoDialogs.showErrorDialog(context, "SAVE TRIP ERROR");
                        try {
                            // errorBody returns the server text when a response arrived; the "1"
                            // and "2" prefixes in the two log lines tell the decoded body apart
                            // from a decoding failure.
                            String utf8String = errorBody(error);
                            Log.e(TAG, "1 "+utf8String);
                        } catch (UnsupportedEncodingException e) {
                            Log.e(TAG, "2 "+ e.toString());
                        }
                    }
                }
        ) {
            // StringRequest would otherwise build its body from getParams, which is not
            // overridden, and send nothing; this sends the captured JSON text as UTF-8 bytes.
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            // Decodes with the charset named in the response headers (HttpHeaderParser falls back
            // to ISO-8859-1 when none is given) and turns the text into the success value.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                try {
                    responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // An empty body becomes a null success value, so the listener can receive null
                    // instead of a string.
                    if(responseString.length() == 0){
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }else {
                        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
            // Declares the body as JSON to match getBody; without it Volley labels the request as
            // form data.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        queue.add(postTrip);
    }
    //modify an existing trip
    public static void updateTrip(final Context context, JSONObject jsObject, final Bitmap bitmap, final String path, final boolean isCover) throws JSONException {
        // Same request shape as saveTrip, but sent with PUT to the same path; progress is stopped
        // in both listeners.
        PrinenoDialogs.startProgress(context);
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        final String requestBody = jsObject.toString();
        StringRequest putTrip = new StringRequest(Request.Method.PUT, Constants.PRINENO_URL + "/common/trip",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("update trip response", response );
                        PrinenoDialogs.stopProgress();

                        // isCover, not path, decides whether to upload; when it is true, bitmap
                        // and path must be non-null because uploadTripCover compresses the bitmap
                        // and opens the path. Without a cover, the raw response text is used
                        // directly as the trip id.
                        if ( isCover ){
                            uploadTripCover(context, bitmap, path, response);
                        } else {
                            goToTripDetails(context, response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("update trip  Error", error.toString());
                        PrinenoDialogs.stopProgress();
                        // Both save and update show the same fixed error key, and the update path
                        // does not log the server's error body.
                        PrinenoDialogs.showErrorDialog(context, "SAVE TRIP ERROR");
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                try {
                    responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if(responseString.length() == 0){
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }else {
                        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        queue.add(putTrip);
    }
    //upload the photo of the trip cover
    public static void uploadTripCover(final Context context, final Bitmap bitmap, String path, final String tripId){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Builds the static notification state before the upload starts, because the completion
        // callback edits and posts mNotifyBuilder.
        NotifManagerSetup(context);
        PrinenoDialogs.startProgress(context);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        // The file at path is what gets uploaded; the bitmap only provides the width and height
        // form fields, so both must describe the same image.
        File image = new File(path);
        try {

            // The timeout is 3,600,000 ms, one hour. The multipart form carries file, width, id
            // (the trip id) and height, and the Cookie header is rebuilt from the stored
            // preferences on each call.
            Ion.with(context)
                    .load("PUT", Constants.PRINENO_URL + "/common/tripcover")
                    .setTimeout(3600000)
                    .uploadProgressHandler(new ProgressCallback() {
                        @Override
                        public void onProgress(long uploaded, long total) {

                        }
                    })
                    .addHeader("Cookie", context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("user_cookie_string", PREF_DEFAULT_STRING) + "; " + context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("session_cookie_string", PREF_DEFAULT_STRING))
                    .setMultipartFile("file", "image/jpeg", image)
                    .setMultipartParameter("width", String.valueOf(bitmap.getWidth()))
                    .setMultipartParameter("id", tripId)
                    .setMultipartParameter("height", String.valueOf(bitmap.getHeight()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                            // e is non-null for transport failures. A completed request is then
                            // judged by its text: any result containing "error" is treated as a
                            // failed upload and ends in an error dialog.
                            if (e==null){
                                Log.d("TripCover upload", result);
                                // On failure the progress bar is removed with setProgress(0, 0,
                                // false), the text is switched to upload_failed, and the user
                                // stays on the current screen.
                                if ( result.contains("error") ){
                                    mNotifyBuilder.setContentText(context.getResources().getString(R.string.upload_failed)).setProgress(0, 0, false);
                                    PrinenoDialogs.stopProgress();
                                    PrinenoDialogs.showErrorDialog(context, "error - 401 Unauthorized");
                                } else {
                                    mNotifyBuilder.setContentText("Upload complete").setProgress(0, 0, false);
                                    // cancelAll clears the current notification, but the notify
                                    // call at the end of this callback posts the builder again,
                                    // now showing "Upload complete".
                                    mNotificationManager.cancelAll();
                                    PrinenoDialogs.stopProgress();
                                    goToTripDetails(context, tripId);
                                }
                            } else {
                                mNotifyBuilder.setContentText(context.getResources().getString(R.string.upload_failed)).setProgress(0, 0, false);
                                Log.d("TripCover upload", e.toString() );
                                PrinenoDialogs.stopProgress();
                            }
                            // Runs for every outcome and posts under the shared notifyID, so this
                            // notification replaces any earlier one from another upload.
                            mNotificationManager.notify(notifyID, mNotifyBuilder.build());
                        }
                    });


        }
        catch (Exception e){
            // Catches exceptions thrown while building the request, such as from opening the file
            // or reading the preferences; failures of the upload itself arrive in onCompleted
            // instead.
            System.out.println("Got exception: " + e);

            PrinenoDialogs.stopProgress();
        }
    }
    /**
     * Sends DELETE /common/trip with the JSON body {"id": tripId} and reports to ret either the
     * JSON reply, "done" or "error". Unlike most methods it builds a new RequestQueue on each call
     * and sets the Content-Type and Cookie headers itself.
     */
    public static void deleteTrip(final Context context, String tripId, ReturnStringResponse ret) {
        try {
            Log.e(TAG, tripId);
            PrinenoDialogs.startProgress(context);
            // Fallback user agent used when the package lookup fails; otherwise it becomes
            // packageName/versionCode, so a versionCode of 12 gives <package name>/12.
            String userAgent = "volley/0";
            try {
                String packageName = context.getPackageName();
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                userAgent = packageName + "/" + info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // A new queue is created on every call, over OwnHttpClientStack wrapping an
            // AndroidHttpClient with the user agent above, instead of taking the shared
            // VolleySingleton queue.
            RequestQueue queue = Volley.newRequestQueue(context, new OwnHttpClientStack(AndroidHttpClient.newInstance(userAgent)));

            // JSONObject.put throws JSONException only for a null key here; that exception is
            // caught at the end of the method.
            JSONObject jsObj = new JSONObject().put("id", tripId);

            JsonObjectRequest deleteTrip = new JsonObjectRequest(Request.Method.DELETE, Constants.PRINENO_URL + "/common/trip", jsObj, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject Response) {
                    Log.d("del moment Response", Response.toString());
                    // A reply that parses as a JSON object is passed on as its text; stopProgress
                    // follows the callback.
                    ret.returnStringResponse(Response.toString());
                    PrinenoDialogs.stopProgress();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("del moment Error", error.toString());
                    PrinenoDialogs.stopProgress();
                    // A plain-text success body cannot be read by JsonObjectRequest and arrives
                    // here as a ParseError whose message contains this phrase. That case is
                    // reported as "done"; every other failure is reported as "error", so ret is
                    // called in every listener outcome.
                    if ( error.toString().contains("of type java.lang.String cannot be converted to JSONObject") ) {
                        ret.returnStringResponse("done");
                    } else {
                        ret.returnStringResponse("error");
                    }
                }

            }) {
                // The Cookie header is set by hand because this request runs on its own queue;
                // both stored cookie strings are joined with "; ".
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Cookie", context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("user_cookie_string", PREF_DEFAULT_STRING) + "; " + context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("session_cookie_string", PREF_DEFAULT_STRING));
                    return headers;
                }

            };
            queue.add(deleteTrip);
        } catch ( Exception e){
            // Catches exceptions thrown while building or queueing the request; ret is not called
            // in that case.
            e.printStackTrace();
        }
    }
    //close a trip
    public static void finalizeTrip(final Context context, final String tripId, final ReturnStringResponse returnStringResponse){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // POSTs the form field trip=<tripId>; only success reaches returnStringResponse, while
        // failures go to errorhandler.
        StringRequest closeTrip = new StringRequest(Request.Method.POST, Constants.PRINENO_URL + "/common/tripclose",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("close trip", response);
                        returnStringResponse.returnStringResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error close trip", error.toString());
                        Utils.errorhandler(error, TAG, context);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley form-encodes this map into the POST body because no getBody override
                // replaces it.
                params.put("trip", tripId);
                return params;
            }
        };
        requestQueue.add(closeTrip);
    }

    //TRIP
    public static void getTripcategoriesByQuery(final Context context, String query, final ReturnStringResponse listener){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // query is appended without URL encoding, so text with spaces, & or # must be encoded by
        // the caller before it reaches this method.
        StringRequest getCategories = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/tripcategoriesbyquery" + "?query=" + query,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("cat by query", Response.toString() );
                        listener.returnStringResponse(Response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error cat by query", error.toString() );
                        // Errors reach the same callback as error.toString(), for example a
                        // message starting with the Volley error class name, so the listener must
                        // tell errors apart from results by their content.
                        listener.returnStringResponse(error.toString());
                        try {
                            String utf8String = errorBody(error);
                            Log.e("Error cat by query",utf8String );
                        } catch (UnsupportedEncodingException e) {
                            // Couldn't properly decode data to string
                            e.printStackTrace();
                        }
                    }
                }
        ){
        };
        requestQueue.add(getCategories);
    }
    /**
     * POSTs the form field title=<category>; like getTripcategoriesByQuery, it hands either the
     * response body or error.toString() to listener and logs the server's error body.
     */
    public static void createCategory(final Context context, final String category, final ReturnStringResponse listener) {
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest postCategory = new StringRequest(Request.Method.POST, Constants.PRINENO_URL + "/common/tripcategory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("new category", Response.toString() );
                        listener.returnStringResponse(Response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error create categ", error.toString() );
                        listener.returnStringResponse(error.toString());
                        try {
                            String utf8String = errorBody(error);
                            Log.e("Error create categ",utf8String );
                        } catch (UnsupportedEncodingException e) {
                            // Couldn't properly decode data to string
                            e.printStackTrace();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("title", category);
                return params;
            }
        };
        requestQueue.add(postCategory);
    }

    //MOMENTS
    // Set Moment, and open Trip detail
    public static void saveMoment(final Context context, JSONObject jsCategories, final List<Media.MediaPictures> mediasList, final Trip trip){
        // The progress started here is stopped in both listeners before uploadMomentPictures
        // starts, and that method starts its own progress per picture.
        PrinenoDialogs.startProgress(context);
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        // jsCategories is sent whole as the JSON body through getBody; it is serialized once here
        // and logged before sending.
        final String requestBody = jsCategories.toString();
        Log.d("moment", requestBody );
        StringRequest postMoment = new StringRequest(Request.Method.POST, Constants.PRINENO_URL + "/common/moment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.i("save moment response", Response );
                        PrinenoDialogs.stopProgress();

                        // mediasList must be non-null. The response is taken as the new moment id
                        // after removing double quotes, so a body of "m42" in quotes becomes m42;
                        // with no pictures the flow goes straight to the trip details.
                        if ( mediasList.size() > 0 ) {
                            uploadMomentPictures(context, mediasList, Response.replace("\"", ""), trip);
                        } else{
                            goToTripDetails(context, trip.get_id());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Save moment", error.toString());
                        PrinenoDialogs.stopProgress();
                        // The error goes to errorhandler first, then the server's error body is
                        // decoded and logged for diagnosis.
                        Utils.errorhandler(error,TAG,context);
                        try {
                            String utf8String = errorBody(error);
                            Log.e("Save moment",utf8String );
                        } catch (UnsupportedEncodingException e) {
                            // Couldn't properly decode data to string
                            e.printStackTrace();
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                try {
                    responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if(responseString.length() == 0){
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }else {
                        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        queue.add(postMoment);
    }
    //upload moment photos
    public static void uploadMomentPictures(final Context context, final List<Media.MediaPictures> mediasList, String momentId, final Trip trip){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        JSONArray categories = new JSONArray();

        // Starts one independent Ion upload per picture without waiting for the previous one;
        // startProgress is called once per picture, and each completion calls stopProgress once.
        for (int i=0; i < mediasList.size(); i++){
            // Copied into a final local so each callback knows which picture it belongs to when it
            // completes.
            final int finalI = i;
            PrinenoDialogs.startProgress(context);
            // Decodes the stored image bytes only to read width and height; the upload itself
            // sends the file found at getPath().
            Bitmap bm = MediaAquUtils.byteArrayToBitmap(mediasList.get(i).getImageBytes());

            File image = new File(mediasList.get(i).getPath());
            try {
                JSONArray taggedUsers = new JSONArray();
                // Tagged users become a JSON array of their ids, so two users with ids a and b
                // give ["a","b"]; a null list sends [].
                if (mediasList.get(i).getTaggedUsers() != null ) {
                    for ( int j=0 ; j < mediasList.get(i).getTaggedUsers().size(); j++ ){
                        taggedUsers.put(mediasList.get(i).getTaggedUsers().get(j).get_id());
                    }
                }

                // Same cookie header and one-hour timeout as uploadTripCover; the form fields are
                // file, width, moment, height, taggedUsers and tags, with momentId tying each
                // picture to the moment.
                Ion.with(context)
                        .load("POST", Constants.PRINENO_URL + "/common/media")
                        .uploadProgressHandler(new ProgressCallback() {
                            @Override
                            public void onProgress(long uploaded, long total) {
                                // Each progress tick calls NotifManagerSetup again, which creates
                                // a new builder, then posts it under the shared notifyID.
                                NotifManagerSetup(context);
                                mNotificationManager.notify(notifyID, mNotifyBuilder.build());
                                // Byte counts are cast from long to int: 250000 uploaded of
                                // 1000000 total shows a bar a quarter full. Counts above
                                // Integer.MAX_VALUE do not fit an int.
                                mNotifyBuilder.setProgress((int) total, (int) uploaded, false);
                            }
                        })
                        .addHeader("Cookie", context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("user_cookie_string", PREF_DEFAULT_STRING) + "; " + context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("session_cookie_string", PREF_DEFAULT_STRING))
                        .setTimeout(60 * 60 * 1000)
                        .setMultipartFile("file", "image/jpeg", image)
                        .setMultipartParameter("width", String.valueOf(bm.getWidth()))
                        .setMultipartParameter("moment", momentId)
                        .setMultipartParameter("height", String.valueOf(bm.getHeight()))
                        .setMultipartParameter("taggedUsers", taggedUsers.toString())
                        .setMultipartParameter("tags", categories.toString())
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                // Re-creates the static notification state, since several uploads
                                // may have replaced the builder since this one began.
                                NotifManagerSetup(context);
                                if (e==null){
                                    Log.d("Image upload", result);
                                    // Here only a result exactly equal to "error" counts as a
                                    // failure, unlike uploadTripCover and updateProfilePictures,
                                    // which match any result containing that word.
                                    if ( result.equals("error") ){
                                        mNotifyBuilder.setContentText(context.getResources().getString(R.string.upload_failed)).setProgress(0,0,false);
                                        PrinenoDialogs.stopProgress();
                                        PrinenoDialogs.showErrorDialog(context, "error - 401 Unauthorized");
                                    } else {
                                        mNotifyBuilder.setContentText("Upload complete").setProgress(0,0,false);
                                        mNotificationManager.cancelAll();
                                        PrinenoDialogs.stopProgress();
                                        // Only the callback of the last-indexed picture navigates,
                                        // and only when it succeeds; the other uploads may still
                                        // be running, finish later, or fail without affecting this
                                        // step.
                                        if ( finalI == mediasList.size()-1 ){
                                            goToTripDetails(context, trip.get_id());
                                        }

                                    }

                                } else {
                                    mNotifyBuilder.setContentText(context.getResources().getString(R.string.upload_failed)).setProgress(0,0,false);
                                    Log.d("Image upload", e.toString());
                                    PrinenoDialogs.stopProgress();

                                }
                                mNotificationManager.notify(notifyID, mNotifyBuilder.build());

                            }
                        });
            }
            catch (Exception e){
                // Catches exceptions thrown while building one picture's request, such as from its
                // file or bitmap, and moves on to the next picture after stopping one progress
                // call.
                System.out.println("Got exception: " + e);
                PrinenoDialogs.stopProgress();
            }
        }
    }

    //delete moment
    public static void deleteMoment(final Context context, String momId, final ReturnStringResponse ret) {

            // Same pattern as deleteTrip: its own queue, hand-set headers and a JSON DELETE body,
            // here {"id": momId} sent to /common/moment.
            try {
                PrinenoDialogs.startProgress(context);
                String userAgent = "volley/0";
                try {
                    String packageName = context.getPackageName();
                    PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                    userAgent = packageName + "/" + info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }

                RequestQueue queue = Volley.newRequestQueue(context, new OwnHttpClientStack(AndroidHttpClient.newInstance(userAgent)));

                JSONObject jsObj = new JSONObject().put("id", momId);

                // A JSON object reply goes to ret as text; a plain-text reply arrives in the error
                // listener instead.
                JsonObjectRequest deleteMoment = new JsonObjectRequest(Request.Method.DELETE, Constants.PRINENO_URL + "/common/moment", jsObj, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject Response) {
                        Log.d("del moment Response", Response.toString());
                        ret.returnStringResponse(Response.toString());
                        PrinenoDialogs.stopProgress();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("del moment Error", error.toString());
                        PrinenoDialogs.stopProgress();

                        // A plain-text success surfaces as this ParseError; ret receives
                        // error.toString() with the fixed ParseError message removed, so it gets
                        // whatever else the message held. Other errors go to errorhandler and ret
                        // is not called.
                        if ( error.toString().contains("of type java.lang.String cannot be converted to JSONObject") ) {
                            ret.returnStringResponse(error.toString().replace("com.android.volley.ParseError: org.json.JSONException: Value  of type java.lang.String cannot be converted to JSONObject", ""));
                        } else {
                            Utils.errorhandler(error,TAG,context);
                        }

                    }

                }) {
                    // Content-Type and Cookie are set explicitly, as in deleteTrip, since this
                    // request does not use the shared queue.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json");
                        headers.put("Cookie", context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("user_cookie_string", PREF_DEFAULT_STRING) + "; " + context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("session_cookie_string", PREF_DEFAULT_STRING));
                        return headers;
                    }

                };
                queue.add(deleteMoment);
            } catch ( Exception e){
                e.printStackTrace();
            }
    }
    //post new moment data
    public static void updateMoment(final Context context, JSONObject jsObj, final List<Media.MediaPictures> mediasList, final Trip trip){
        // Same flow as saveMoment but sent with PUT: the quote-stripped response is the moment id
        // for the picture uploads, and an empty mediasList goes straight to goToTripDetails.
        PrinenoDialogs.startProgress(context);
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        final String requestBody = jsObj.toString();
        Log.d("update moment", requestBody );
        StringRequest postMoment = new StringRequest(Request.Method.PUT, Constants.PRINENO_URL + "/common/moment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.i("save moment response", Response );
                        PrinenoDialogs.stopProgress();

                        // mediasList must be non-null; its size alone decides between uploading
                        // pictures and navigating.
                        if ( mediasList.size() > 0 ) {
                            uploadMomentPictures(context, mediasList, Response.replace("\"", ""), trip);
                        } else {
                            goToTripDetails(context, trip.get_id());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Save moment", error.toString());
                        PrinenoDialogs.stopProgress();
                        // Unlike saveMoment, the server's error body is not decoded or logged
                        // here; only errorhandler is called after stopping the progress.
                        Utils.errorhandler(error,TAG,context);
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                try {
                    responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if(responseString.length() == 0){
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }else {
                        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        queue.add(postMoment);
    }

    /** TRAVELER **/
    //SETTINGS
    //send the user data to the server on settings save
    public static void updateSettingsTraveler(final Context context, JSONObject jsObj, String endPoint, final ReturnStringResponse ret){
        // endPoint selects which settings resource is updated with PUT; the JSON body, content
        // type and empty-body handling match saveTrip.
        PrinenoDialogs.startProgress(context);
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        final String requestBody = jsObj.toString();
        Log.d("update settings", requestBody );
        StringRequest postSetting = new StringRequest(Request.Method.PUT, Constants.PRINENO_URL + endPoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.i("update settings", Response );
                        // ret is called before stopProgress, so anything the callback does runs
                        // while the progress state is still open.
                        ret.returnStringResponse(Response);
                        PrinenoDialogs.stopProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error update settings", error.toString());
                        try {
                            String utf8String = errorBody(error);
                            Log.d(TAG,utf8String );
                            // The error body is searched for duplicate-key text naming the email
                            // or the username index, each mapped to its own dialog key; any other
                            // body, including a missing response, goes to errorhandler.
                            if ( utf8String.contains("email_1 dup key:") ) {
                                PrinenoDialogs.showErrorDialog(context, "ERROR_DUPLICATED_EMAIL");
                            } else if ( utf8String.contains("username_1 dup key") )     {
                                PrinenoDialogs.showErrorDialog(context, "ERROR_DUPLICATED_USERNAME");
                            } else {
                                Utils.errorhandler(error, TAG, context);
                            }
                        } catch (UnsupportedEncodingException e) {
                            Log.d(TAG,e.toString());
                            Utils.errorhandler(error,TAG,context);

                        }
                        // stopProgress runs after every branch, including the one where decoding
                        // the error body fails.
                        PrinenoDialogs.stopProgress();
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                try {
                    responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if(responseString.length() == 0){
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }else {
                        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        queue.add(postSetting);
    }
    //get setting to fill the texts in the spinners
    public static void travelerSettingsSpinnerFiller(final Context context, final ReturnSettingsTexts ret, String endpoint){
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        // endpoint picks which list is fetched; travelerSettingsSpinnerParser turns the body into
        // MValue items. Errors are only logged and ret is not called.
        StringRequest getSettingsTexts = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("spinner filler", Response );
                        Parsers parsers = new Parsers();
                        List<User.MValue> settingsTexts = parsers.travelerSettingsSpinnerParser(Response);
                        ret.returnSettingsTexts(settingsTexts);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error spinner filler",error.toString());
                    }
                }
        );

        queue.add(getSettingsTexts);
    }
    //get all the user settings
    public static void getUserSettings(final Context context, final ReturnUserWithSettings returnUserWithSettings){
        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();
        // Fetches the logged user's settings from a fixed path, with no parameters.
        StringRequest getUserSettings = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/usersettings",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("settings", Response );
                        Parsers parsers = new Parsers();
                        // settingsParser returns a User filled from the settings body, which is
                        // handed to the callback as is.
                        User user = parsers.settingsParser(Response);
                        returnUserWithSettings.returnUserWithSettings(user);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error settings",error.toString());
                        Utils.errorhandler(error,TAG,context);
                    }
                }
        );

        queue.add(getUserSettings);
    }
    //update profile data
    public static void updateProfileData(final Context context, JSONObject jObj, final ReturnStringResponse ret){
        Log.e(TAG, "updateProfileData: " + jObj.toString() );
        RequestQueue jsonRequestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // JsonObjectRequest sends jObj as the JSON body and expects a JSON object reply; a
        // non-JSON reply lands in the error listener as a ParseError. ret is called only on
        // success, with the object's text.
        JsonObjectRequest putProfileData = new JsonObjectRequest(Request.Method.PUT, Constants.PRINENO_URL + "/common/profiledata", jObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject Response) {
                        Log.d("updateProfileData ", Response.toString());
                        ret.returnStringResponse(Response.toString());
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error updateProfileData",error.toString());
                        // The error body is decoded and logged only when a response with data
                        // arrived; ret is not called on failure.
                        NetworkResponse networkResponse = error.networkResponse;
                        if ( networkResponse != null && networkResponse.data != null ){
                            try {
                                String utf8String = new String(networkResponse.data, "UTF-8");
                                Log.e(TAG, "onErrorResponse: " + utf8String );
                            } catch (UnsupportedEncodingException e) {
                                // Couldn't properly decode data to string
                                e.printStackTrace();
                            }
                        }
                    }
                }
           );
        jsonRequestQueue.add(putProfileData);
    }
    //upload profile picture
    public static void updateProfilePictures(final Context context, final Bitmap bitmap, String path, String endPoint, final boolean isSignUp){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Must run before the upload, because the progress callback below uses the static manager
        // and builder without re-creating them.
        NotifManagerSetup(context);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        // As in uploadTripCover, the file at path is uploaded and the bitmap supplies only the
        // width and height fields.
        File image = new File(path);
        try {

            // endPoint selects the PUT target; the form holds only file, width and height, and the
            // timeout is one hour (60 * 60 * 1000 ms).
            Ion.with(context)
                    .load("PUT", Constants.PRINENO_URL + endPoint)
                    .uploadProgressHandler(new ProgressCallback() {
                        @Override
                        public void onProgress(long uploaded, long total) {
                            // Posts the builder and then sets the new progress on it, so each post
                            // shows the values set on the previous tick.
                            mNotificationManager.notify(notifyID, mNotifyBuilder.build());
                            mNotifyBuilder.setProgress((int) total, (int) uploaded, false);
                        }
                    })
                    .addHeader("Cookie", context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("user_cookie_string", PREF_DEFAULT_STRING) + "; " + context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("session_cookie_string", PREF_DEFAULT_STRING))
                    .setTimeout(60 * 60 * 1000)
                    .setMultipartFile("file", "image/jpeg", image)
                    .setMultipartParameter("width", String.valueOf(bitmap.getWidth()))
                    .setMultipartParameter("height", String.valueOf(bitmap.getHeight()))
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {

                            if (e==null){
                                Log.d("profile upload", result);
                                // Any result containing "error" counts as failed and shows a short
                                // upload_failed toast; the user data is not reloaded in that case.
                                if ( result.contains("error") ){
                                    mNotifyBuilder.setContentText(context.getResources().getString(R.string.upload_failed)).setProgress(0,0,false);
                                    Toast.makeText(context, context.getString(R.string.upload_failed),Toast.LENGTH_SHORT).show();
                                } else {
                                    mNotifyBuilder.setContentText("Upload complete").setProgress(0,0,false);
                                    mNotificationManager.cancelAll();
                                    Log.d(TAG, "Upload complete");
                                    Toast.makeText(context, context.getString(R.string.upload_succesful),Toast.LENGTH_SHORT).show();
                                    // After a successful upload the user data is reloaded with
                                    // updateUser, which stores it in preferences, and only then
                                    // are the profile card and drawer rebound.
                                    updateUser(context, new ReturnUser() {
                                        @Override
                                        public void returnUser(String userdata) {
                                            if (isSignUp){
                                                // During sign-up the rebind waits six seconds (6000
                                                // ms, ticking every 1000 ms with an empty onTick)
                                                // before running; otherwise it runs as soon as
                                                // updateUser returns data.
                                                final CountDownTimer countDownTimer = new CountDownTimer(6000, 1000) {
                                                    @Override
                                                    public void onTick(long millisUntilFinished) {

                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        try {
                                                            // Any exception here, for example when the static
                                                            // profile_card has not been set, is printed and
                                                            // ignored, so the upload still counts as done.
                                                            FragmentMyProfile.profile_card.bindViews();
                                                            TravelerMainActivity.fillNavigationDrawer(context);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }.start();
                                            } else {
                                                try {
                                                    FragmentMyProfile.profile_card.bindViews();
                                                    TravelerMainActivity.fillNavigationDrawer(context);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }

                            } else {
                                mNotifyBuilder.setContentText(context.getResources().getString(R.string.upload_failed)).setProgress(0,0,false);
                                Toast.makeText(context, context.getString(R.string.upload_failed),Toast.LENGTH_SHORT).show();
                                Log.e("profile upload", e.toString());
                            }
                            mNotificationManager.notify(notifyID, mNotifyBuilder.build());
                        }
                    });

        }
        catch (Exception e){
            System.out.println("Got exception: " + e);
        }

    }
    //USER PROFILE
    //get the logged user data and store it
    public static void updateUser(final Context context, final ReturnUser returnUser){
        RequestQueue queueUserData = VolleySingleton.getInstance(context).getRequestQueue();
        // Fetches the logged user's data from /webapi/userdata; the success listener stores it and
        // updates the in-memory user before calling back.
        StringRequest getUser = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/webapi/userdata",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("Update user Response", Response);
                        SharedPreferences userPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        SharedPreferences.Editor userPrefEditor = userPref.edit();
                        // User.setUser must run before the USER_TYPE line, which reads the type
                        // back through User.getInstance().
                        User user = new Parsers().userParser(Response);
                        User.setUser(user);
                        // The raw response is stored under user_data in the file named by
                        // R.string.preference_file_key, alongside the type identifier; apply
                        // writes to disk asynchronously.
                        userPrefEditor.putString("user_data", Response);
                        userPrefEditor.putString("USER_TYPE", User.getInstance().getUserType().getIdentifier());
                        userPrefEditor.apply();
                        // returnUser may be null when a caller only wants the stored data
                        // refreshed; the callback receives the raw JSON text, not the parsed User.
                        if ( returnUser != null ){
                            returnUser.returnUser(Response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", error.toString());
                        Utils.errorhandler(error,"Update user",context);

                    }
                }
        );
        queueUserData.add(getUser);
    }

    /**
     * PUTs {"token": token} as JSON to /common/firebasetoken. The response is only logged, and
     * nothing is reported back to the caller on success or failure.
     */
    public static void updateToken(final Context context, final String token) {
            final JSONObject jsonTOK = new JSONObject();
            try {
                // A null token makes put remove the key instead of throwing, so the body is then
                // sent without a token field.
                jsonTOK.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "updateToken() token: " + token );

        RequestQueue queue = VolleySingleton.getInstance(context).getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, Constants.PRINENO_URL + "/common/firebasetoken",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "updateToken() response: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            String utf8String = errorBody(error);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }) {
            // Serializes the JSON object at send time and encodes it as UTF-8, since StringRequest
            // would otherwise send no body.
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return jsonTOK == null ? null : jsonTOK.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", token, "utf-8");
                    return null;
                }
            }

            // Same empty-body-to-null handling as the other JSON request methods, with a log line
            // marking when parsing starts.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Log.d(TAG, "updateToken() parseNetworkResponse() OPEN");
                String responseString = "";
                try {
                    responseString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    if(responseString.length() == 0){
                        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
                    }else {
                        return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        queue.add(stringRequest);
    }
    //get my media
    public static void getMyMedia(final Context context, int skip, int resultsPerPage, final ReturnStringResponse callback){
        RequestQueue jsonRequestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Offset paging as elsewhere; the raw body goes to callback unparsed, and errors are only
        // logged together with the decoded server body.
        StringRequest getReqCurrentUsermedia = new StringRequest(
                Request.Method.GET, Constants.PRINENO_URL + "/common/mymedia" +  "?skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {
                        Log.d("getMyMedia", responseString);
                        callback.returnStringResponse(responseString);

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("getMyMedia error", error.toString());
                        try {
                            String utf8String = errorBody(error);
                            Log.e("getMyMedia error", utf8String );
                        } catch (UnsupportedEncodingException e) {
                            // Couldn't properly decode data to string
                            e.printStackTrace();
                        }
                    }
                }
        );

        jsonRequestQueue.add(getReqCurrentUsermedia);
    }
    // get the media pictures of a moment
    public static void getMomentMedia(final Context context, final String momentId, final int skip, final int resultsPerPage, final ReturnMediaPicturesList callback) {
        // The moment id and paging go in the query, for example
        // ?moment=m1&skip=0&resultsPerPage=20 for the first twenty pictures.
        String url = Constants.PRINENO_URL + "/common/media" + "?moment=" + momentId + "&skip=" + skip + "&resultsPerPage=" + resultsPerPage;
        RequestQueue jsonRequestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest getPictures = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("getMediaPictures resp", Response);
                        Parsers parsers = new Parsers();
                        List<Media.MediaPictures> mediasList = parsers.mediaPicturesListParser(Response);
                        callback.returnPicturesList(mediasList);
                    }

                },
                new Response.ErrorListener() {
                    // Errors are only logged; returnPicturesList is not called on failure.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error getMediaPictures", error.toString());
                    }
                }
        ) {
            // Replaces an error that carries a body with a VolleyError whose message is that body
            // decoded with the header charset. The replacement has no networkResponse, so later
            // code sees only the text; errors without a body pass through unchanged.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    VolleyError error = null;
                    String normalJson = null;
                    try {
                        normalJson = new String(volleyError.networkResponse.data,
                                HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
                        error = new VolleyError(normalJson);
                    } catch (UnsupportedEncodingException e) {
                        return new VolleyError(e.getMessage());
                    }
                    return error;
                }
                return volleyError;
            }
        };
        jsonRequestQueue.add(getPictures);
    }
    //(DE)FRIEND REQUESTS
    public void sendFriendRequestTraveler(String userToSend, final ReturnStringResponse retResponse){
        // Uses the instance context, so this must be called on a WebServices instance constructed
        // with a usable Context.
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest prReq = new StringRequest(Request.Method.POST, Constants.PRINENO_URL + "/common/sendfriendrequest",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("send friend request", response);
                        retResponse.returnStringResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error friend request",error.toString());
                        // Errors reach the same callback as text; with the parseNetworkError
                        // override below, toString() gives "com.android.volley.VolleyError: "
                        // followed by the server's body.
                        retResponse.returnStringResponse(error.toString());
                        error.printStackTrace();
                    }
                }
        ){
            // Sends the form field user=<userToSend> in the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user", userToSend);
                return params;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    VolleyError error = null;
                    String normalJson = null;
                    try {
                        normalJson = new String(volleyError.networkResponse.data,
                                HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
                        error = new VolleyError(normalJson);
                    } catch (UnsupportedEncodingException e) {
                        return new VolleyError(e.getMessage());
                    }
                    return error;
                }
                return volleyError;
            }
        };
        requestQueue.add(prReq);
    }

    public static void pendingFriendRequestTraveler(final Context context, String visitedUserId, final ReturnStringResponse retResponse){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // GET with ?id=<visitedUserId>; the raw body goes to retResponse, and errors are only
        // logged.
        StringRequest prReq = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/pendingfriendrequestbyuser" + "?id=" + visitedUserId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("pending friend request", response);
                        retResponse.returnStringResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error pend friend req",error.toString());
                    }
                }
        );
        requestQueue.add(prReq);
    }
    //remove a friend
    public static void removeFriend(final Context context, final String friendId, final ReturnStringResponse returnStringResponse){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // POSTs the form field id=<friendId>; failures go to errorhandler and the callback is not
        // called.
        StringRequest removeFriend = new StringRequest(Request.Method.POST, Constants.PRINENO_URL + "/common/removefriend",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("remove friend resp", response);
                        returnStringResponse.returnStringResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error rm friend", error.toString());
                        Utils.errorhandler(error, TAG, context);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The id key matches what blockUser and removeBlockedUser send, though each method
                // posts to a different path.
                params.put("id", friendId);
                return params;
            }
        };
        requestQueue.add(removeFriend);
    }

    //BLOCKED USERS
    //block a user
    public static void blockUser(final Context context, final String blockedUserId, final ReturnStringResponse returnStringResponse){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // POSTs id=<blockedUserId> to the block path; only success reaches returnStringResponse.
        StringRequest blockUser = new StringRequest(Request.Method.POST, Constants.PRINENO_URL + "/common/blockuser",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("block user", response);
                        returnStringResponse.returnStringResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error block user", error.toString());
                        Utils.errorhandler(error, TAG, context);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", blockedUserId);
                return params;
            }
        };
        requestQueue.add(blockUser);
    }
    //unblock a user
    public static void removeBlockedUser(final Context context, final String blockedUserId, final ReturnStringResponse returnStringResponse){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Same form field as blockUser but a different path; the raw reply is handed back
        // unparsed.
        StringRequest unblockUser = new StringRequest(Request.Method.POST, Constants.PRINENO_URL + "/common/removeblockeduser",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("remove blocked user", response);
                        returnStringResponse.returnStringResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error rm blocked user", error.toString());
                        Utils.errorhandler(error, TAG, context);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", blockedUserId);
                return params;
            }
        };
        requestQueue.add(unblockUser);
    }
    //get the users blocked by me
    public static void getBlockedUsers(final Context context, final ReturnFriendsList returnFriendsList){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest getBlocked = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/userblockedUsers",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("blkd users Response", response);
                        try {
                            // The list sits under the blockedUsers key of a JSON object; the array
                            // is written back to text because foundUsersListParser takes a string.
                            String blockedUsers = new JSONObject(response).getJSONArray("blockedUsers").toString();
                            Parsers parsers = new Parsers();
                            returnFriendsList.returnFriendsList(parsers.foundUsersListParser(blockedUsers));
                        } catch (JSONException e) {
                            // A missing key or a body that is not a JSON object ends here, and
                            // returnFriendsList is not called.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error get blocked", error.toString());
                        Utils.errorhandler(error, TAG, context);
                    }
                }
        );
        requestQueue.add(getBlocked);
    }

    //Other user profile
    //visit use profile
    public static void visitUserProfile(final Context context, String visitedUserId, final ReturnUser returnUser){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // The raw body is handed to returnUser unparsed; the caller builds whatever model it needs
        // from it.
        StringRequest getVisitUserProfile = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/user" + "?id=" + visitedUserId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("visit user resp", response);
                        returnUser.returnUser(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error visit user",error.toString());
                        try {
                            String utf8String = errorBody(error);
                            Log.e("Error visit user",utf8String );
                            // The server's error text is shown as the dialog message under the
                            // generic error title; returnUser is not called on failure.
                            PrinenoDialogs.commonDialog(context, context.getString(R.string.error), utf8String);

                        } catch (UnsupportedEncodingException e) {
                            // Couldn't properly decode data to string
                            e.printStackTrace();
                        }

                    }
                }
        );
        requestQueue.add(getVisitUserProfile);
    }
    //get the trips locations of the logged user
    public static void getUserTripsLocations(final Context context, final ReturnTripOrMomentLocations ret){

        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Fetches the locations of the logged user's trips; tripsLocationsParser turns the body
        // into TripOrMomentLocation items.
        StringRequest getUsersTripsLocations = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/usertripslocations",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("user trips loc Response", Response );
                        Parsers parsers = new Parsers();
                        List<Trip.TripOrMomentLocation> tripOrMomentLocations = parsers.tripsLocationsParser(Response);
                        ret.returnTripOrMomentLocations(tripOrMomentLocations);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error user trips loc",error.toString());
                        Utils.errorhandler(error,TAG,context);
                    }
                }
        );
        requestQueue.add(getUsersTripsLocations);
    }
    //get the trips locations of visitedUserId
    public static void getVisitedUserTripsLocations(final Context context, String visitedUserId, final ReturnTripOrMomentLocations ret){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Same parser as getUserTripsLocations but for another user's id; errors are only logged
        // here, not passed to errorhandler.
        StringRequest getVisitUsersTripsLocations = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/tripslocationsbyuser" + "?id=" + visitedUserId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("visit tripsloc Response", Response );
                        Parsers parsers = new Parsers();
                        List<Trip.TripOrMomentLocation>locationList = parsers.tripsLocationsParser(Response);
                        ret.returnTripOrMomentLocations(locationList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error visit trips loc",error.toString());
                    }
                }
        );
        requestQueue.add(getVisitUsersTripsLocations);
    }
    //search moments by query
    public static void getMomentsByQuery(final Context context, String query, int skip, int resultsPerPage, final ReturnMomentList momentList){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // query is appended without encoding, alongside the paging values; the caller must encode
        // spaces and reserved characters first.
        StringRequest getMoments = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/momentsbyquery" + "?query=" + query + "&skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("moments query Response", response);
                        Parsers parsers = new Parsers();
                        // foundMomentsListParser reads search results, a different parser from the
                        // momentsByTripParser used for the moments of a trip.
                        List<Moment> moments = parsers.foundMomentsListParser(response);
                        momentList.returnMomentList(moments);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error get moments", error.toString());
                        Utils.errorhandler(error, TAG, context);
                    }
                }
        );
        requestQueue.add(getMoments);
    }
    //search trips by query
    public static void getTripsByQuery(final Context context, String query, int skip, int resultsPerPage, final ReturnTrips ret){
        // Declared final but only used in this method body, after the request is built.
        final RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest getTrips = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/tripsbyquery" + "?query=" + query + "&skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("trips Response", Response.toString() );
                        Parsers parsers = new Parsers();
                        List<Trip> tripsList = parsers.foundTripsListParser(Response);
                        ret.returnTripsList(tripsList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error get trips", error.toString() );
                        // errorhandler receives the error as rewritten by parseNetworkError below,
                        // which has no networkResponse when the server sent a body.
                        Utils.errorhandler(error,TAG,context);
                    }
                }
        ) {
            // Same rewrite as in getMomentMedia: a body-carrying error becomes a VolleyError whose
            // message is the body text.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    VolleyError error = null;
                    String normalJson = null;
                    try {
                        normalJson = new String(volleyError.networkResponse.data,
                                HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));
                        error = new VolleyError(normalJson);
                    } catch (UnsupportedEncodingException e) {
                        return new VolleyError(e.getMessage());
                    }
                    return error;
                }
                return volleyError;
            }
        };

        requestQueue.add(getTrips);
    }
    //search users by query
    public static void getUsersByQuery(final Context context, String query,int skip, int resultsPerPage, final WebServices.ReturnUsersList usersList){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest getUser = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/usersbyquery" + "?query=" + query + "&skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {

                        Log.d("found users Response", Response );
                        // Parsed with Gson straight into User.Friend[], so the body must be a
                        // top-level JSON array.
                        Gson gson = new Gson();
                        // Arrays.asList returns a fixed-size list backed by the array, so callers
                        // cannot add or remove items from it.
                        List<User.Friend> list = Arrays.asList(gson.fromJson(Response, User.Friend[].class));
                        usersList.returnUsersList(list);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error found users",error.toString());
                        Utils.errorhandler(error,TAG,context);

                    }
                }
        );
        requestQueue.add(getUser);
    }
    //Chat
    public static void getSpecificChat(final Context context, String chatId, int skip, int resultsPerPage, final WebServices.ReturnChat returnChat){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Sends the chat id with offset paging, for example ?id=c1&skip=0&resultsPerPage=30.
        StringRequest getChats = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/chat" + "?id=" + chatId + "&skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {

                        Log.d("specific chat", Response );
                        Parsers parsers = new Parsers();
                        // chatParser builds one Chat from the page of the response; errors go to
                        // errorhandler and returnChat is not called.
                        Chat chat = parsers.chatParser(Response);
                        returnChat.returnChat(chat);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error specific chat",error.toString());
                        Utils.errorhandler(error,TAG,context);

                    }
                }
        );

        requestQueue.add(getChats);
    }
    //Chat
    public static void getUserChats(final Context context, int skip, int resultsPerPage, final WebServices.ReturnChatList ret){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Pages through the logged user's chats; chatListParser returns the list for the callback.
        StringRequest getChats = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/chats" + "?skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {

                        Log.d("user chats", Response );
                        Parsers parsers = new Parsers();
                        List<Chat>chatList = parsers.chatListParser(Response);
                        ret.returnChatList(chatList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error user chats",error.toString());
                        Utils.errorhandler(error,TAG,context);

                    }
                }
        );

        requestQueue.add(getChats);
    }
    //Get friends
    public static void getUserFriends(final Context context, final WebServices.ReturnFriendsList returnFriendsList){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // No parameters or paging: the whole friend list is fetched at once and parsed by
        // friendListParser.
        StringRequest getUserFriends = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/userfriends",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {

                        Log.d("user friends", Response );
                        Parsers parsers = new Parsers();
                        List<User.Friend> friendList = parsers.friendListParser(Response);
                        returnFriendsList.returnFriendsList(friendList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error user friends",error.toString());
                        Utils.errorhandler(error,TAG,context);

                    }
                }
        );
        requestQueue.add(getUserFriends);
    }
    //COMMENTS
    // get trips or moments comments
    public static void getComments(final Context context, int skip, int resultsPerPage, String id, String tag, String endpoint, final ReturnCommentList listener){

        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // endpoint and tag let one method serve several object types: tag names the id parameter,
        // so tag moment with id m1, skip 0 and resultsPerPage 10 gives
        // <endpoint>?moment=m1&skip=0&resultsPerPage=10.
        StringRequest getComments = new StringRequest(
                Request.Method.GET, Constants.PRINENO_URL + endpoint + "?" + tag + "=" + id + "&skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("comments Response", Response.toString() );
                        Parsers parsers = new Parsers();
                        List<SocialRelated.Comment> commentList = parsers.commentListParser(Response);

                        // The parsed list goes to onReturnCommentListener; errors go to
                        // errorhandler and the listener is not called.
                        listener.onReturnCommentListener(commentList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error comments ",error.toString());
                        Utils.errorhandler(error,TAG,context);
                    }
                }
        );
        requestQueue.add(getComments);
    }
    //get children comments of a trip or moment
    public static void getTripChildrenComments(final Context context, String momentId, String parentCommentId, int skip, int resultsPerPage, String tag, String endpoint, final ReturnCommentList listener){
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Adds comment=<parentCommentId> to the same query shape as getComments; momentId is sent
        // under whatever tag the caller passes.
        StringRequest getChildComments = new StringRequest(
                Request.Method.GET, Constants.PRINENO_URL + endpoint + "?" + tag + "=" + momentId + "&comment=" + parentCommentId  + "&skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("comments children Resp", Response.toString() );
                        Parsers parsers = new Parsers();
                        // Uses the same commentListParser as top-level comments, so replies share
                        // the Comment model.
                        List<SocialRelated.Comment> commentList = parsers.commentListParser(Response);
                        listener.onReturnCommentListener(commentList);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error children comm ",error.toString());
                        Utils.errorhandler(error,TAG,context);
                    }
                }
        );
        requestQueue.add(getChildComments);
    }
    //post a comment
    public static void postComment(final Context context, String objectId, final String body, String tag, String endpoint, final ReturnStringResponse returnStringResponse) {
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest postComment = new StringRequest(Request.Method.POST, Constants.PRINENO_URL + endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Post comment", response);
                        returnStringResponse.returnStringResponse(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error post comment",error.toString());
                        Utils.errorhandler(error,TAG,context);

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Form fields are <tag>=<objectId> and body=<body>; tag and objectId are
                // effectively final, so the anonymous class may capture them.
                params.put(tag, objectId);
                params.put("body", body);
                return params;
            }

        };
        requestQueue.add(postComment);
    }
    //post a child comment
    public static void postChildComment(final Context context, String objectId, String parentCommentId, final String body, String tag, String endpoint, final ReturnStringResponse returnStringResponse) {
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        StringRequest postComment = new StringRequest(Request.Method.POST, Constants.PRINENO_URL + endpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Post childcomment", response);
                        returnStringResponse.returnStringResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error post childcomment",error.toString());
                        Utils.errorhandler(error,TAG,context);

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(tag, objectId);
                // Adds comment=<parentCommentId> to the postComment fields to mark the new comment
                // as a reply.
                params.put("comment", parentCommentId);
                params.put("body", body);
                return params;
            }

        };
        requestQueue.add(postComment);
    }

    //SIGNIN - SIGNUP
    //change password
    public static void changePassword(final Context context, String oldP, String password, final OnStringResponseListener listener) {
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // PUT with form fields oldPassword and password; success and failure both reach the
        // listener.
        StringRequest putPassword = new StringRequest(Request.Method.PUT, Constants.PRINENO_URL + "/webapi/changepassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("change pass", Response );
                        listener.onStringResponse(Response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error change pass", error.toString() );
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            // Rewraps the error so its message is the server body decoded with the
                            // platform default charset; the new error carries no networkResponse.
                            VolleyError err = new VolleyError(new String(error.networkResponse.data));
                            Log.e("Error change pass", err.toString() );
                            error = err;
                        }
                        // Failures always reach the listener, either as the rewrapped error or,
                        // when no body arrived, as Volley's original error.
                        listener.onVolleyErrorListener(error);

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Both passwords travel as form fields in the PUT body, since no getBody override
                // replaces getParams.
                params.put("oldPassword", oldP);
                params.put("password", password);
                return params;
            }
        };

        requestQueue.add(putPassword);
    }
    //END OF SIGNIN - SIGNUP

    public static void getArticles(final Context context, int skip, int resultsPerPage, final ReturnStringResponse listener) {
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // The path comes from Constants.ARTICLES_ENDPOINT instead of a literal, with the usual
        // offset paging appended.
        StringRequest getArticles = new StringRequest(Request.Method.GET, Constants.PRINENO_URL +  Constants.ARTICLES_ENDPOINT + "?skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("getArticles", Response );
                        listener.returnStringResponse(Response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error_getArticles", error.toString() );
                        try {
                            String utf8String = errorBody(error);
                            Log.e("Error_getArticles",utf8String );
                        } catch (UnsupportedEncodingException e) {
                            // Couldn't properly decode data to string
                            e.printStackTrace();
                        }
                    }
                }
        );
        requestQueue.add(getArticles);
    }

    public static void getmyFeed(final Context context, int skip, int resultsPerPage, final ReturnStringResponse listener) {
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Raw feed text goes to listener; on error only a log line is written and listener is not
        // called.
        StringRequest getMyFeed = new StringRequest(Request.Method.GET, Constants.PRINENO_URL +  "/common/myfeed" + "?skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        Log.d("my feed", Response.toString() );
                        listener.returnStringResponse(Response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error my feed", error.toString() );

                    }
                }
        );
        requestQueue.add(getMyFeed);
    }

    //PLACES
    public static void getMyPlacesFeed(final Context context, int skip, int resultsPerPage, final ReturnStringResponse listener) {
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // Same shape as getmyFeed: offset paging, the raw body handed back, and errors only
        // logged.
        StringRequest getPlacesFeed = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/placesfeed" + "?skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "getMyPlacesFeed() Listener: " + response.toString());
                        listener.returnStringResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "getMyPlacesFeed() ErrorListener: " + error.toString());
                    }
                }
        );
        requestQueue.add(getPlacesFeed);
    }

    //get the articles of a place
    public static void getPlaceByCity(final Context context, int skip, int resultsPerPage, String placeId, String type, final ReturnStringResponse listener) {
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // placeId and type go into the query together with the paging values; errors reach
        // listener as error.toString().
        StringRequest getPlaceArticles = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/articlesbyplace" + "?id=" + placeId + "&type=" + type + "&skip=" + skip + "&resultsPerPage=" + resultsPerPage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("getPlaceByCity", response);
                        listener.returnStringResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error_create_categ", error.toString());
                        // The listener gets the error text through the same method as a real
                        // result, so it must check the content to tell them apart.
                        listener.returnStringResponse(error.toString());
                        try {
                            String utf8String = errorBody(error);
                            Log.e("Error_create_categ", utf8String);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        requestQueue.add(getPlaceArticles);
    }

    public static void getPlace(final Context context, String placeId, final ReturnStringResponse listener) {
        RequestQueue requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
        // GET with ?id=<placeId>; the raw body goes to listener, and errors are only logged.
        StringRequest getPlace = new StringRequest(Request.Method.GET, Constants.PRINENO_URL + "/common/place" + "?id=" + placeId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "getPlace" + response);
                        listener.returnStringResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "getPlaceError " + error.toString());
                    }
                }
        );
        requestQueue.add(getPlace);
    }

    //INTERFACES
    public interface OnStringResponseListener {
        /**
         * Called by changePassword with the raw response body on success.
         */
        void onStringResponse(String response);
        /**
         * Receives a VolleyError whose message is the server body when one arrived, otherwise the
         * error Volley produced.
         */
        void onVolleyErrorListener(VolleyError error);
    }

    public interface ReturnMediaPicturesList {
        /**
         * Filled by getMomentMedia with parsed pictures; not called when the request fails.
         */
        void returnPicturesList(List<Media.MediaPictures> mediaPicturesList);
    }

    /**
     * Used by many methods for raw text; deleteTrip sends "done" or "error", and several methods
     * also pass error.toString() through it.
     */
    public interface ReturnStringResponse {
        void returnStringResponse(String response);
    }

    /**
     * Receives the parsed locations from getUserTripsLocations and getVisitedUserTripsLocations.
     */
    public interface ReturnTripOrMomentLocations {
        void returnTripOrMomentLocations(List<Trip.TripOrMomentLocation> tripOrMomentLocations);
    }

    /**
     * Called by getHashTags with the parsed list; not called on failure.
     */
    public interface ReturnHashtagsList {
        void hashtagsList(List<SocialRelated.Hashtag> hashtags);
    }

    /**
     * Called by getNotifications with one page of parsed notifications.
     */
    public interface ReturnNotifications{
        void returnNotifications(List<SocialRelated.Notifications> notifications);
    }

    /**
     * Shared by the feed, own, draft, per-user and search trip lists, so one adapter can serve all
     * of them.
     */
    public interface ReturnTrips {
        void returnTripsList(List<Trip> tripsList);
    }

    /**
     * goToTripDetails relies on this callback to open the detail screen after reloading the trip.
     */
    public interface ReturnTrip {
        void returnTrip(Trip trip);
    }

    /**
     * Called by getMoment with the parsed Moment after the progress started there is still open.
     */
    public interface ReturnMoment {
        void returnMoment(Moment moment);
    }

    /**
     * May receive null from getMomentsByTrip on failure; search results from getMomentsByQuery are
     * never null-reported.
     */
    public interface ReturnMomentList {
        void returnMomentList(List<Moment> moments);
    }

    /**
     * Called by getUserChats with one page of parsed chats.
     */
    public interface ReturnChatList {
        void returnChatList(List<Chat> chatList);
    }

    /**
     * Called by getSpecificChat with a single Chat built from one page of data.
     */
    public interface ReturnChat {
        void returnChat(Chat chat);
    }

    /**
     * Called by travelerSettingsSpinnerFiller with the MValue items for a settings spinner.
     */
    public interface ReturnSettingsTexts {
        void returnSettingsTexts(List<User.MValue> settingsTexts);
    }

    /**
     * Called by getUserSettings with a User filled from the settings response.
     */
    public interface ReturnUserWithSettings {
        void returnUserWithSettings(User user);
    }

    /**
     * Receives the raw JSON text, not a parsed User; updateUser calls it after storing the data,
     * and visitUserProfile passes the visited profile's body.
     */
    public interface ReturnUser {
        void returnUser(String response);
    }

    /**
     * Used for both the friend list from getUserFriends and the blocked-user list from
     * getBlockedUsers.
     */
    public interface ReturnFriendsList {
        void returnFriendsList(List<User.Friend> friendList);
    }

    /**
     * Receives the fixed-size list built by getUsersByQuery from the Gson array.
     */
    public interface ReturnUsersList{
        void returnUsersList(List<User.Friend> usersList);
    }

    /**
     * Called by getComments and getTripChildrenComments with the parsed comments of one page.
     */
    public interface ReturnCommentList {
        void onReturnCommentListener(List<SocialRelated.Comment> commentsList);
    }

    /**
     * Called by getTripCategories with the list from TripCategoryParser; not called on failure.
     */
    public interface ReturnCategoriesList {
        void returnCategoriesList(List<Moment.Category> categoriesList);
    }
}
