/*
 * Builds and shows the app's modal dialogs, most of them by inflating a custom layout into a
 * support AlertDialog and wiring its buttons to dismiss it, call back a listener interface or
 * start a fragment transaction. showErrorDialog turns error codes into localized title and body
 * strings. showDestinationDialog pairs an AutoCompleteTextView with
 * GooglePlacesAutocompleteAdapter, whose filter calls autocomplete on a worker thread;
 * autocomplete fetches Places predictions over HTTP, keeps those whose types match the origin, and
 * saves the raw JSON in the static JsonResults that the dialog hands back through
 * ReturnSearchResults. One static ProgressDialog is shared by startProgress and stopProgress, so
 * stopProgress needs an earlier startProgress. showFriendRequestDialog, singleChoiceDialog and the
 * adapter in showDestinationDialog use the Context given to the constructor; the static methods
 * take their own.
 */
package com.prineno.prineno.Utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.prineno.prineno.Connection.WebServices;
import com.prineno.prineno.Fragments.FragmentCreateNewTrip;
import com.prineno.prineno.Fragments.FragmentSettingsMenu;
import com.prineno.prineno.Fragments.FragmentTravelerSelectTrip;
import com.prineno.prineno.Models.SocialRelated;
import com.prineno.prineno.R;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinenoDialogs {
    /**
     * Set once by the constructor. showFriendRequestDialog casts it to AppCompatActivity, so for
     * that method it must be one.
     */
    private Context context;
    /**
     * Static and overwritten from the string resources on every autocomplete call, so it holds
     * whatever key the last call read.
     */
    private static String API_KEY = "";
    /**
     * Last suggestion picked in showDestinationDialog. It is null until a pick happens and it
     * outlives the dialog, so a later dialog from the same instance reports the earlier pick if it
     * is closed without a new choice.
     */
    private String location = null;

    public PrinenoDialogs(Context context){
        this.context = context;
    }

    /**
     * Shows title and text with an OK button that only dismisses. Unlike showErrorDialog it sets
     * no typefaces, and the cast below throws ClassCastException unless context is an
     * AppCompatActivity.
     */
    public static void commonDialog(Context context, String title, String text){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((AppCompatActivity)context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_general, null);
        alertDialog.setView(dialogLayout);
        // The dialog is created before the button is wired so the click listener can dismiss this
        // exact instance.
        final AlertDialog dialog = alertDialog.create();
        ((TextView)dialogLayout.findViewById(R.id.tv_title)).setText(title);
        ((TextView)dialogLayout.findViewById(R.id.tv_text)).setText(text);
        ((Button)dialogLayout.findViewById(R.id.bt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Matching is exact and case-sensitive, and any unknown code falls to the default general
     * error. A null error throws NullPointerException, because a switch on a String dereferences
     * it.
     */
    public static void showErrorDialog(Context context, String error){
        String title = "";
        String body = "";
        // Example: "incorrect password" gives the login_error title and the incorrect_password
        // body, while "Incorrect password" misses every case and shows error plus general_error.
        switch (error){
            // This case and the friend-request case leave the title empty, so only the body text
            // shows.
            case "MISSING_FIELDS":{
                body = context.getString(R.string.mising_fields);
                break;
            }
            case "ERROR_DUPLICATED_USERNAME":{
                title = context.getString(R.string.error);
                body = context.getString(R.string.duplicated_username);
                break;
            }
            case "ERROR_DUPLICATED_EMAIL":{
                title = context.getString(R.string.error);
                body = context.getString(R.string.duplicated_email);
                break;
            }
            case "INVALID_EMAIL_FORMAT":{
                title = context.getString(R.string.invalid_email_format);
                body = context.getString(R.string.invalid_email_format_text);
                break;
            }
            case "INVALID_RSS_FEED":{
                title = context.getString(R.string.error);
                body = context.getString(R.string.verify_rss_feed);
                break;
            }
            case "SAVE TRIP ERROR":{
                title = context.getString(R.string.error);
                body = context.getString(R.string.general_error);
                break;
            }
            case "UNAUTHORIZED_USER":{
                title = context.getString(R.string.error);
                body = context.getString(R.string.unauthorized_user);
                break;
            }
            case "error - request already exists":{
                title = "";
                body = context.getString(R.string.friend_request_already_exists);
                break;
            }
            case "user not found":{
                title = context.getString(R.string.login_error);
                body = context.getString(R.string.user_not_found);
                break;
            }
            case "NO USER DATA FOUND":{
                title = context.getString(R.string.error);
                body = context.getString(R.string.error_something_went_wrong);
                break;
            }
            case "incorrect password":{
                title = context.getString(R.string.login_error);
                body = context.getString(R.string.incorrect_password);
                break;
            }
            case "CAMERA_PERM":{
                title = context.getString(R.string.error);
                body = context.getString(R.string.permission_cam);
                break;
            }
            case "PERMISSION_LOCATION_DENIED":{
                title = context.getString(R.string.error);
                body = context.getString(R.string.enable_location_permission);
                break;
            }
            case "duplicate key error collection": {
                title = context.getString(R.string.error);
                body = context.getString(R.string.account_already_in_use);
                break;
            }
            default:{
                title = context.getString(R.string.error);
                body = context.getString(R.string.general_error);
                break;
            }
        }
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((AppCompatActivity)context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_general, null);
        alertDialog.setView(dialogLayout);
        final AlertDialog dialog = alertDialog.create();

        TextView tv_title = (TextView)dialogLayout.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView tv_text = (TextView)dialogLayout.findViewById(R.id.tv_text);
        tv_text.setText(body);
        // Title and button get the bold face and the body the regular one from the shared
        // Typefaces instance.
        Typefaces typefaces = Typefaces.getInstance(context);
        tv_title.setTypeface(typefaces.setBold());
        tv_text.setTypeface(typefaces.setRegular());

        Button bt_ok = ((Button)dialogLayout.findViewById(R.id.bt_ok));
        bt_ok.setTypeface(typefaces.setBold());
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses dialog_general, relabels its OK button as the "no" choice that only dismisses, and
     * shows the extra tv_remove action with a light body face.
     */
    public static void showRemoveAccountDialog(final Activity activity){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        Typefaces typefaces =  Typefaces.getInstance(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_general, null);
        alertDialog.setView(dialogLayout);
        final AlertDialog dialog = alertDialog.create();

        TextView tv_title = (TextView)dialogLayout.findViewById(R.id.tv_title);
        tv_title.setText(activity.getString(R.string.remove_account));
        TextView tv_text = (TextView)dialogLayout.findViewById(R.id.tv_text);
        tv_text.setText(activity.getString(R.string.remove_account_body));
        tv_title.setTypeface(typefaces.setBold());
        tv_text.setTypeface(typefaces.setLight());

        Button bt_ok = ((Button)dialogLayout.findViewById(R.id.bt_ok));
        bt_ok.setText(activity.getString(R.string.remove_account_no));
        bt_ok.setTypeface(typefaces.setBold());
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView tv_remove = (TextView)dialogLayout.findViewById(R.id.tv_remove);
        // Among the methods here that inflate dialog_general, only this one sets tv_remove
        // visible.
        tv_remove.setVisibility(View.VISIBLE);
        tv_remove.setTypeface(typefaces.setBold());
        tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        dialog.show();
    }

    /**
     * Each of the two rows pushes a fragment into lo_fragment_container with slide animations,
     * hides the toolbar and then dismisses the dialog.
     */
    public static void showAddTripDialog(final AppCompatActivity activity, final Toolbar toolbar){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_add_trip, null);
        alertDialog.setView(dialogLayout);
        final AlertDialog dialog = alertDialog.create();
        // The window exists only after create(). A transparent background leaves just the inflated
        // layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout createVacaLayout = (RelativeLayout)dialogLayout.findViewById(R.id.lo_add_trip);
        RelativeLayout createMomentLayout = (RelativeLayout)dialogLayout.findViewById(R.id.lo_add_moment);
        TextView tv_createVaca = (TextView)dialogLayout.findViewById(R.id.tv_create_vaca);
        TextView tv_createMoment = (TextView)dialogLayout.findViewById(R.id.tv_create_moment);

        createVacaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentSettingsMenu settingsMenu = (FragmentSettingsMenu) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SETTINGS_MENU");
                FragmentCreateNewTrip fragment = new FragmentCreateNewTrip();
                // add keeps the current fragment beneath the new one, and the back-stack name
                // equals the tag, so Back pops this screen. showGroupWarningDialog finds the
                // fragment through the "FRAGMENT_NEW_TRIP" tag.
                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).add(R.id.lo_fragment_container, fragment, "FRAGMENT_NEW_TRIP").addToBackStack("FRAGMENT_NEW_TRIP").commit();
                toolbar.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        createMomentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentSettingsMenu settingsMenu = (FragmentSettingsMenu) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SETTINGS_MENU");
                FragmentTravelerSelectTrip travelerSelectTrip = new FragmentTravelerSelectTrip();
                // Same transaction pattern as the trip row, using the "FRAGMENT_SELECT_TRIP" tag
                // and back-stack name.
                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).add(R.id.lo_fragment_container, travelerSelectTrip, "FRAGMENT_SELECT_TRIP").addToBackStack("FRAGMENT_SELECT_TRIP").commit();
                toolbar.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows the dialog_add_blog options over a transparent window background, like
     * showAddTripDialog. Back and outside taps close it through AlertDialog's default cancelable
     * behavior.
     */
    public static void showAddBlogDialog(AppCompatActivity activity, Toolbar toolbar){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_add_blog, null);
        alertDialog.setView(dialogLayout);
        final AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout addArticle = (RelativeLayout)dialogLayout.findViewById(R.id.lo_add_article);
        RelativeLayout addTravelLog = (RelativeLayout)dialogLayout.findViewById(R.id.lo_create_travel_log);
        RelativeLayout addPhoto = (RelativeLayout)dialogLayout.findViewById(R.id.lo_add_photo);

        addArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        dialog.show();
    }

    /**
     * Typing triggers the adapter's filter, so suggestions come from autocomplete. A pick stores
     * location, reports it together with JsonResults, then closes the dialog about one second
     * later. The close icon dismisses at once and reports whatever location holds, which may be
     * null.
     */
    public void showDestinationDialog(final AppCompatActivity activity, final ReturnSearchResults search){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_new_destination, null);
        alertDialog.setView(dialogLayout);
        final AlertDialog dialog = alertDialog.create();
        TextView title = (TextView) dialogLayout.findViewById(R.id.tv_title);
        et_filter = (AutoCompleteTextView) dialogLayout.findViewById(R.id.et_filter);
        // Origin 0 asks autocomplete for countries, localities and level-2 areas only. The adapter
        // gets the constructor's context, not the activity parameter.
        et_filter.setAdapter(new GooglePlacesAutocompleteAdapter(context, R.layout.autocomplete_list_item, 0));
        et_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, so the value is the
                // prediction's description string.
                location = (String) parent.getItemAtPosition(position);
                search.returnSearchResults(location, JsonResults);
                // Runs for 1000 ms with 100 ms ticks and does nothing per tick. onFinish runs on
                // the main thread and dismisses the dialog and hides the keyboard.
                CountDownTimer countDownTimer = new CountDownTimer(1000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                        Utils.hideKeyboard(activity);
                    }
                }.start();
            }
        });
        ImageView iv_closeDialog = (ImageView)dialogLayout.findViewById(R.id.iv_close_dialog);
        iv_closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Reported after dismissal, so the caller gets location as left by the last pick
                // in this or an earlier dialog from this instance.
                search.returnSearchResults(location, JsonResults);
            }
        });
        dialog.show();
    }

    /**
     * Instance field so the listeners here can reach the view; it is reassigned on every
     * showDestinationDialog call.
     */
    AutoCompleteTextView et_filter;
    /**
     * One shared slot: each startProgress overwrites it and stopProgress dismisses whatever it
     * last held.
     */
    private static ProgressDialog progressDialog;
    /**
     * Written by autocomplete on the filter's worker thread and read on the main thread in
     * showDestinationDialog. It holds the body of the most recent response that parsed as a JSON
     * object.
     */
    public static String JsonResults;
    private static final String LOG_TAG = "Google Places";

    /**
     * The request URL is base + "/maps/api/place" + "/autocomplete" + "/json" +
     * "?key=...&input=...".
     */
    private static final String PLACES_API_BASE = Constants.PLACES_URL + "/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";
    /**
     * getCount and getItem are overridden to read resultList, which only the filter replaces, so
     * the ArrayAdapter's own storage stays unused. origin is passed through to autocomplete to
     * choose the type filter.
     */
    public static class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {
        private ArrayList resultList;
        private int origin;
        private Context context;
        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId, int origin) {
            super(context, textViewResourceId);
            this.origin = origin;
            this.context = context;
        }
        @Override
        public int getCount() {
            // A null list, either before the first filter or after a failed request, counts as
            // zero rows.
            return resultList == null ? 0 : resultList.size();
        }
        @Override
        public String getItem(int index) {
            // Valid only for index below getCount. String.valueOf turns each stored element into
            // the text shown in the dropdown.
            return String.valueOf(resultList.get(index));
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call. It reads origin and context from the enclosing
            // adapter and writes resultList back into it.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    Filter.FilterResults filterResults = new Filter.FilterResults();
                    // performFiltering runs on a worker thread, so the blocking network call in
                    // autocomplete happens off the main thread. resultList is replaced only in
                    // publishResults, on the main thread. A null constraint leaves resultList as
                    // it was and returns count 0.
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        ArrayList results = autocomplete(constraint.toString(), origin, context);

                        // Assign the data to the FilterResults
                        filterResults.values = results;
                        // autocomplete returns null on network failure, which becomes a count of
                        // zero.
                        filterResults.count = results == null ? 0 : results.size();
                    }
                    return filterResults;
                }
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // results.values is stored even when null, so a failed request empties the
                    // dropdown through getCount.
                    if (constraint != null)
                        resultList = (ArrayList) results.values;
                    // With rows the view refreshes. With none, observers are told the data is
                    // invalid.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    }
                    else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    // origin 0 keeps countries, localities and level-2 areas; origin 1 keeps types listed in MOMENT_OPTIONS
    public static ArrayList autocomplete(String input, int origin, Context context) {
        // Blocks on network I/O. It returns null on URL, I/O or parse-time failure, and an empty
        // list for any origin other than 0 or 1. A prediction is added once for each of its types
        // that matches, and matching uses contains, so "sublocality" passes the "locality" test.
        ArrayList resultList = null;
        // Read from resources on every call, which is why a Context is required.
        API_KEY = context.getResources().getString(R.string.google_places_api_key);
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        String querystring = null;
        try {
            String keyparameter = "?key=" + API_KEY;
            // Encodes the query for a URL, so "New York" is sent as "New+York".
            String inputparameter = "&input=" + URLEncoder.encode(input, "utf8");
            querystring = keyparameter + inputparameter;
            URL url = new URL(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON + querystring);
            conn = (HttpURLConnection) url.openConnection();
            // HttpURLConnection throws IOException here for HTTP error statuses, which leads to
            // the null return below.
            InputStreamReader ir = new InputStreamReader(conn.getInputStream());
            int read;
            char[] buff = new char[1024];
            // Reads up to 1024 chars per pass until read returns -1 at end of stream.
            while ((read = ir.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error URL", e);
            return null;
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error Places API", e);
            return null;
        } finally {
            // The finally block also runs after the return null in either catch, so the connection
            // is released on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            JSONObject jsonobj = new JSONObject(jsonResults.toString());
            // Saved right after the body parses and before "predictions" is read. A body without
            // that array still updates JsonResults, but the method then returns null because
            // resultList is not yet assigned.
            JsonResults = jsonResults.toString();
            JSONArray predsJsonArray = jsonobj.getJSONArray("predictions");
            Log.d("results", jsonResults.toString());
            // The capacity is only a size hint. The list can end up shorter or longer than the
            // number of predictions because of the type filter.
            resultList = new ArrayList(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                JSONArray typesJsonArray = predsJsonArray.getJSONObject(i).getJSONArray("types");
                String[] types_array = new String[typesJsonArray.length()];
                for (int j = 0; j < types_array.length; j++) {
                    types_array[j] = typesJsonArray.getString(j);
                    if(origin == 0){
                        // Example: types ["locality","political"] add the description once, while
                        // ["sublocality","sublocality_level_1"] add it twice, since both contain
                        // "locality".
                        if (types_array[j].contains("country") || types_array[j].contains("locality") || types_array[j].contains("administrative_area_level_2")) {
                            resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
                        }
                    }else if(origin == 1){
                        Log.e("autocomplete: ", types_array[j]);
                        // The check is made through Utils.getConstraints against
                        // Constants.MOMENT_OPTIONS, once per type of the prediction.
                        if(Utils.getConstraints(Constants.MOMENT_OPTIONS, types_array[j])) resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error part-way through keeps the descriptions already added, so the caller
            // gets a partial list.
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }
        return resultList;
    }

    /**
     * Each call builds a new dialog and overwrites the static reference. It cannot be cancelled by
     * Back or an outside tap, so only stopProgress closes it.
     */
    public static void startProgress(Context context){
        Log.e("startProgress: ", context+"");
        progressDialog = new ProgressDialog(context,R.style.DialogTheme);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Called after show, once the dialog's own layout exists, so a plain ProgressBar replaces
        // that content on the transparent window.
        progressDialog.setContentView(new ProgressBar(context));
    }
    /**
     * Dismisses only the most recent dialog. Calling it before any startProgress throws
     * NullPointerException on the null static.
     */
    public static void stopProgress(){
        progressDialog.dismiss();
    }

    /**
     * The description is capitalized word by word, so "john sent you a request" shows as "John
     * Sent You A Request". Accept and reject each send respondFriendRequest with the request id
     * and a boolean, then dismiss without waiting for a reply.
     */
    public void showFriendRequestDialog(final SocialRelated.Notifications notification){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((AppCompatActivity)context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_friend_request, null);
        alertDialog.setView(dialogLayout);
        final AlertDialog dialog = alertDialog.create();

        ((TextView)dialogLayout.findViewById(R.id.tv_notification)).setText(WordUtils.capitalize(notification.getNotificationDescription()));
        SelectableRoundedImageView friendImage = ((SelectableRoundedImageView)dialogLayout.findViewById(R.id.iv_friend_picture));
        try{
            // Any exception in the getter chain or the image load setup is swallowed, so the
            // dialog still opens without a picture.
            Picasso.with(context).load(notification.getFriendRequest().getSender().getProfilePictureSmall().getUrl()).into(friendImage);
        } catch (Exception ignore){}

        Button bt_reject = (Button)dialogLayout.findViewById(R.id.bt_reject);

        ((Button)dialogLayout.findViewById(R.id.bt_accept)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebServices.respondFriendRequest(context, notification.getFriendRequest().getId(), true);
                dialog.dismiss();
            }
        });

        bt_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebServices.respondFriendRequest(context, notification.getFriendRequest().getId(), false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Receives the view id of the tapped button, R.id.bt_yes or R.id.bt_no, not a DialogInterface
     * button constant.
     */
    public interface DialogResponseListener{
        public void onDialogResponse(int onButtonTapped);
    }

    /**
     * Yes and No each report their own view id and close the dialog. Back or an outside tap closes
     * it without calling the listener.
     */
    public static void decisionDialog(final Context context, String body, final DialogResponseListener listener){
        Typefaces typefaces = Typefaces.getInstance(context);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((AppCompatActivity)context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_decision, null);
        alertDialog.setView(dialogLayout);
        final AlertDialog dialog = alertDialog.create();

        TextView tv_body = ((TextView)dialogLayout.findViewById(R.id.tv_body));
        tv_body.setTypeface(typefaces.setBold());
        tv_body.setText(body);

        Button bt_no = (Button)dialogLayout.findViewById(R.id.bt_no);
        Button bt_yes = (Button)dialogLayout.findViewById(R.id.bt_yes);
        bt_yes.setTypeface(typefaces.setBold());
        bt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismissal, so it sees the dialog still showing.
                listener.onDialogResponse(R.id.bt_yes);
                dialog.dismiss();
            }
        });
        bt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDialogResponse(R.id.bt_no);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the body with an empty title. Outside taps are ignored, but Back still cancels it
     * because cancelable stays at its default, and that path skips the listener.
     */
    public static void authDialog(final Context context, String body, final DialogResponseListener listener){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((AppCompatActivity)context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_general, null);
        alertDialog.setView(dialogLayout);
        final AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_text = (TextView)dialogLayout.findViewById(R.id.tv_text);
        ((TextView)dialogLayout.findViewById(R.id.tv_title)).setText("");
        tv_text.setText(body);

        ((Button)dialogLayout.findViewById(R.id.bt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The single OK button reports R.id.bt_no, so callers sharing a listener with
                // decisionDialog treat it like a "no".
                listener.onDialogResponse(R.id.bt_no);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * which is the index of the tapped entry in the options list.
     */
    public interface ReturnChoice{
        public void returnChoice(int which);
    }
    /**
     * location may be null when the dialog is closed before any pick. results is JsonResults from
     * the most recent response that parsed.
     */
    public interface ReturnSearchResults{
        void returnSearchResults(String location, String results);
    }



    /**
     * Returns the dialog without showing it, so the caller must call show(). selected is the
     * pre-checked index, with -1 for none. A tap reports the index and closes the list, while
     * Cancel closes it with no callback.
     */
    public Dialog singleChoiceDialog(List<String> options, int selected, final ReturnChoice returnChoice){

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setSingleChoiceItems(options.toArray(new String[options.size()]), selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                returnChoice.returnChoice(which);
                // cancel() closes the dialog as a cancellation, so any cancel listener the caller
                // sets also runs.
                dialog.cancel();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return alertDialog.create();
    }


    /**
     * Only the OK path dismisses and then calls showOwner(true) on the fragment tagged
     * "FRAGMENT_NEW_TRIP", if one is attached. Closing by Back or an outside tap skips that call.
     */
    public void showGroupWarningDialog(final AppCompatActivity activity){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_general, null);
        alertDialog.setView(dialogLayout);
        final AlertDialog dialog = alertDialog.create();
        TextView title = (TextView) dialogLayout.findViewById(R.id.tv_title);
        TextView description = (TextView) dialogLayout.findViewById(R.id.tv_text);
        Button ok = (Button)dialogLayout.findViewById(R.id.bt_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                FragmentCreateNewTrip fragmentCreateNewTrip = (FragmentCreateNewTrip) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_NEW_TRIP");
                if(fragmentCreateNewTrip != null) fragmentCreateNewTrip.showOwner(true);
            }
        });
        dialog.show();
    }

    /**
     * Checks the three fields, then sends the change. The dialog stays open until the server
     * reports success.
     */
    public static void showChangePasswordDialog(final Activity activity){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_change_password, null);
        alertDialog.setView(dialogLayout);
        final AlertDialog dialog = alertDialog.create();
        final EditText et_old_pass = (EditText) dialogLayout.findViewById(R.id.et_old_pass);
        final EditText et_new_pass = (EditText) dialogLayout.findViewById(R.id.et_new_pass);
        final EditText et_repeat_new_pass = (EditText) dialogLayout.findViewById(R.id.et_repeat_new_pass);

        Button bt_reset_password = (Button) dialogLayout.findViewById(R.id.bt_reset_password);
        bt_reset_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is checked separately, so all empty fields get flagged at once.
                // Trimming makes all-space input count as empty.
                if (et_old_pass.getText().toString().trim().length() <= 0) et_old_pass.setError(activity.getString(R.string.mandatory_field));
                if (et_new_pass.getText().toString().trim().length() <= 0) et_new_pass.setError(activity.getString(R.string.mandatory_field));
                if (et_repeat_new_pass.getText().toString().trim().length() <= 0) et_repeat_new_pass.setError(activity.getString(R.string.mandatory_field));
                if (et_old_pass.getText().toString().trim().length() > 0 && et_new_pass.getText().toString().trim().length() > 0 && et_repeat_new_pass.getText().toString().trim().length() > 0) {
                    // Compares untrimmed text, so "abcd" and "abcd " do not match even though both
                    // pass the emptiness test.
                    if (!et_new_pass.getText().toString().equals(et_repeat_new_pass.getText().toString())) {
                        et_repeat_new_pass.setError(activity.getString(R.string.no_password_match));
                    }
                }
                // The request goes out only when all three fields are non-empty, the two new
                // entries match exactly and the new one passes Constants.REGEX_PASSWORD.
                if (et_old_pass.getText().toString().trim().length() > 0 && et_new_pass.getText().toString().trim().length() > 0 && et_repeat_new_pass.getText().toString().trim().length() > 0) {
                    if (et_new_pass.getText().toString().equals(et_repeat_new_pass.getText().toString())) {
                        // 4 to 20 letters (accents included), digits, whitespace and common symbols
                        if(Utils.checkRegex(et_new_pass.getText().toString(), Constants.REGEX_PASSWORD)) {
                            WebServices.changePassword(activity, et_old_pass.getText().toString(), et_new_pass.getText().toString(), new WebServices.OnStringResponseListener() {
                                @Override
                                public void onStringResponse(String response) {
                                    // Success closes the dialog and confirms with a short toast.
                                    dialog.dismiss();
                                    Toast.makeText(activity, activity.getString(R.string.password_changed_success), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onVolleyErrorListener(VolleyError volleyError) {
                                    // The error counts as a wrong old password only when the
                                    // error's text contains the incorrect_password_change string.
                                    // Any other error leaves the dialog open with no message.
                                    if (volleyError.toString().contains(activity.getString(R.string.incorrect_password_change))) {
                                        et_old_pass.setError(activity.getString(R.string.incorrect_password));
                                    }
                                }
                            });
                        }else{
                            // A new password that fails the pattern gets a toast and no request is
                            // sent.
                            Toast.makeText(activity, activity.getString(R.string.error_wrong_characters), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        dialog.show();
    }
}
