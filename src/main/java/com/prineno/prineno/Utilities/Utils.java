/*
 * Static helpers shared by the screens: converting between the server's UTC timestamp form and
 * local display patterns, shortening counts, checking input, finding a place id in autocomplete
 * JSON, turning Volley errors into dialogs, and small device queries such as last location, app
 * version, status bar height, density and the soft keyboard. No state is kept between calls apart
 * from the constant tag and pattern. Each date call builds its own SimpleDateFormat through
 * serverFormat. Bad input is mostly absorbed rather than thrown: formatDate and formatBigNumbers
 * hand back what they were given, getPlaceId returns null, appVersion returns an empty string and
 * getStatusBarHeight returns 0.
 */
package com.prineno.prineno.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.prineno.prineno.Fragments.FragmentCreateNewMoment;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formats, checks and small device helpers shared by the screens. Dates travel as the server
 * writes them, ISO 8601 in UTC (e.g. 2026-12-16T04:11:17.000Z).
 */
public class Utils {
    private static final String TAG = "Utils";
    /**
     * The trailing Z is a quoted literal, so it is matched as a plain character and carries no
     * zone. The zone comes only from serverFormat's setTimeZone.
     */
    private static final String SERVER_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * A new formatter is built on every call because a SimpleDateFormat keeps mutable parse state
     * and cannot be shared between threads. Locale.US keeps the digits and symbols fixed whatever
     * the device language is.
     */
    private static SimpleDateFormat serverFormat() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE, Locale.US);
        // Without this line, parse and format would use the device zone, and every server time
        // would be shifted by the device's offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Shows the server date in the given pattern; a date that does not parse is shown as it is.
     */
    private static String formatDate(String date, String pattern) {
        try {
            // The server string is parsed as UTC and then formatted in the device's default zone
            // and locale, so the shown hour is local time.
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(serverFormat().parse(date));
        } catch (ParseException | NullPointerException e) {
            // A null date makes parse throw NullPointerException, so null comes back. A string in
            // any other shape comes back unchanged.
            return date;
        }
    }

    public static String convertDate(String date) {
        return formatDate(date, "d MMM yyyy, HH:mm");
    }

    public static String convertDateShort(String date) {
        return formatDate(date, "d MMM yyyy");
    }

    public static String getDate() {
        // Gives the current instant in the same UTC form, with milliseconds, that the parsers read
        // from the server.
        return serverFormat().format(new Date());
    }

    public static String getTodayDate() {
        return serverFormat().format(new Date());
    }

    public static String isTripUpdatedOrCreated(Context context, String createdAt, String updatedAt) {
        // Equal timestamps mean the trip was never edited after it was made. A null createdAt
        // always falls through to the "updated" text.
        if (createdAt != null && createdAt.equals(updatedAt))
            return context.getString(R.string.created_a_trip);
        return context.getString(R.string.updated_a_trip);
    }

    /**
     * Counts below a thousand stay plain digits; larger ones are shortened, e.g. 1.2K or 3.4M.
     */
    public static String formatBigNumbers(String number) {
        long value;
        try {
            // trim lets padded input such as " 42 " parse. Null or non-digit input is returned
            // exactly as given.
            value = Long.parseLong(number.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return number;
        }
        // Negative values also land here and are shown as plain digits.
        if (value < 1000)
            return String.valueOf(value);
        if (value < 1000000)
            return String.format(Locale.US, "%.1fK", value / 1000.0);
        // For example, 3400000 becomes "3.4M". Larger counts stay in M, so 2500000000 gives
        // "2500.0M".
        return String.format(Locale.US, "%.1fM", value / 1000000.0);
    }

    /**
     * First and last name joined by a space; a missing last name is left out, e.g. "kai".
     */
    public static String fullName(User user) {
        // defaultString turns a null last name into "", and trim then drops the trailing space
        // that the join leaves behind.
        return (user.getFirstName() + " " + StringUtils.defaultString(user.getLastName())).trim();
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean checkRegex(String input, String regex) {
        // String.matches needs the whole input to match. For example, "abc" matches "[a-z]+" but
        // "abc1" does not.
        return input.matches(regex);
    }

    public static boolean getConstraints(String[] options, String type) {
        // Exact, case-sensitive membership test of type among options.
        return Arrays.asList(options).contains(type);
    }

    /**
     * The place_id of the autocomplete prediction whose description is the one chosen.
     */
    public static String getPlaceId(String jsonResults, String description) {
        try {
            // The input is expected to be an object with a "predictions" array whose entries carry
            // "description" and "place_id". The first matching description wins, so duplicates
            // resolve to the earliest entry. A missing key throws, which ends the scan and returns
            // null.
            JSONArray predictions = new JSONObject(jsonResults).getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                if (predictions.getJSONObject(i).getString("description").equals(description))
                    return predictions.getJSONObject(i).getString("place_id");
            }
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "getPlaceId: " + e);
        }
        return null;
    }

    /**
     * Tells the user what went wrong with a request: no connection, or the server's answer.
     */
    public static void errorhandler(VolleyError error, String tag, Context context) {
        // Logged under the caller's tag, so the log line points at the screen that made the
        // request.
        Log.e(tag, error.toString());
        // Connection failures are checked first because they carry no response. The 401 case comes
        // before the generic one so that an unauthorized reply shows the fixed message instead of
        // its body.
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            PrinenoDialogs.commonDialog(context, context.getString(R.string.error), Constants.NO_CONNECTION);
        } else if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
            PrinenoDialogs.showErrorDialog(context, Constants.ERROR_UNAUTHORIZED);
        } else if (error.networkResponse != null && error.networkResponse.data != null) {
            // The raw response body is decoded with the platform charset and shown as the message.
            PrinenoDialogs.showErrorDialog(context, new String(error.networkResponse.data));
        } else {
            PrinenoDialogs.showErrorDialog(context, Constants.ERROR_GENERAL);
        }
    }

    /**
     * Picks the freshest cached fix, by getTime, across all enabled providers, and reports it to
     * the listener as a LatLng.
     */
    public static void getLastKnownLocation(Context context, FragmentCreateNewMoment.OnLatLngListener listener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // getProviders(true) lists only enabled providers, so disabled ones are never asked.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime()))
                    location = last;
            }
        } catch (SecurityException e) {
            // A missing location permission throws here. The best fix found so far, possibly none,
            // is still reported.
            Log.e(TAG, "getLastKnownLocation: " + e);
        }
        // The listener is called once per call. It gets null when no provider has a fix or the
        // permission was refused.
        listener.onLatLngCaught(location == null ? null : new LatLng(location.getLatitude(), location.getLongitude()));
    }

    public static void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text));
        // createChooser shows the app picker every time instead of reusing a remembered default.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_with)));
    }

    public static String appVersion(Context context) {
        try {
            // Reads the versionName of this app's own package. An empty string comes back if the
            // lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name. An id of 0 means it was not
        // found, and the height is then reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static float densityPointsToInt(int dp, Context context) {
        // Converts dp to pixels as a float. For example, 8 dp at density 2.0 gives 16.0.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies this window's token, so the hide
        // request reaches the right window.
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Same behaviour as hideKeyboard.
        hideKeyboard(activity);
    }

    /**
     * Google Play services are not on this device; the caller only logs the answer.
     */
    public static boolean isGooglePlayServicesAvailable(AppCompatActivity activity) {
        // Logs the error and answers false whatever activity is passed.
        Log.e(TAG, "Google Play services are not available");
        return false;
    }
}
