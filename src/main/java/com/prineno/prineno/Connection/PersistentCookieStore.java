/*
 * Keeps cookies in an in-memory java.net CookieStore and also saves the cookies named "session"
 * and "user" to shared preferences so they can be restored after a restart. The constructor
 * restores those two cookies from their Gson JSON, and add replaces and persists them, also
 * writing their string forms under separate keys and the session string into a second preferences
 * file. All other CookieStore calls go straight to the in-memory store, so cookies with other
 * names are not written to storage.
 */
package com.prineno.prineno.Connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

public class PersistentCookieStore implements CookieStore {
    /**
     * The in-memory store comes from a fresh CookieManager, starts empty, and is filled by the
     * constructor and add.
     */
    private CookieStore mStore;

    private Context mContext;

    /**
     * Shared preferences file name for PersistentCookieStore
     */
    private static final String PREFS_NAME = "cookies-prineno";
    private static final String PREF_DEFAULT_STRING_USER = "";
    private static final String PREF_DEFAULT_STRING_SESSION = "";

    private static final String PREF_SESSION_COOKIE = "session_cookie";
    private static final String PREF_USER_COOKIE = "user_cookie";

    /**
     * We use a Shared Preferences to store the cookies.
     *
     * @param context the context we are working in
     */
    public PersistentCookieStore(Context context) {
        mContext = context.getApplicationContext();

        CookieManager cookieManager = new CookieManager();
        mStore = cookieManager.getCookieStore();

        String jsonSessionCookieString = getJsonSessionCookieString();
        if (!jsonSessionCookieString.equals("")) {
            Gson gson = new Gson();
            HttpCookie httpCookie = gson.fromJson(jsonSessionCookieString, HttpCookie.class);
            // The cookie is filed under a URI made from its own domain attribute, the same key add
            // uses, so restored and newly added cookies sit under the same URI.
            mStore.add(URI.create(httpCookie.getDomain()), httpCookie);
        }

        String jsonUserCookieString = getJsonUserCookieString();
        if (!jsonUserCookieString.equals("")) {
            Gson gson = new Gson();
            HttpCookie httpCookie = gson.fromJson(jsonUserCookieString, HttpCookie.class);
            mStore.add(URI.create(httpCookie.getDomain()), httpCookie);
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        String cookieSum = "";
        // Only cookies named exactly "session" or "user" are persisted, and the earlier copy under
        // the same domain is removed first so the store holds one current value.
        if (cookie.getName().equals("session")) {
            remove(URI.create(cookie.getDomain()), cookie);
            saveSessionCookie(cookie);
            setCookie(cookie.toString());
            saveSessionCookieString(cookie.toString());
            cookieSum += cookie.toString();
        }
        if (cookie.getName().equals("user")) {
            remove(URI.create(cookie.getDomain()), cookie);
            saveUserCookie(cookie);
            saveUserCookieString(cookie.toString());
            // With only a user cookie the combined string begins with "; ", with only a session
            // cookie it has no separator, and for any other name it stays empty.
            cookieSum = cookieSum + "; " + cookie.toString();
        }
        // Every cookie, persisted or not, is filed under its own domain rather than the uri
        // argument.
        mStore.add(URI.create(cookie.getDomain()), cookie);
        // Runs for every cookie, so adding a cookie with any other name writes an empty string to
        // the combined key.
        saveUserSessionCookieString(cookieSum);
    }

    /**
     * Stores the cookie string in a separate preferences file.
     */
    private void setCookie(String cookie) {
        // Writes to a separate preferences file rather than PREFS_NAME, under the key
        // "set_cookie", and only session cookies reach this method.
        SharedPreferences cookiePrefs = mContext.getSharedPreferences("prineno2", mContext.MODE_PRIVATE);
        SharedPreferences.Editor prefsWriter = cookiePrefs.edit();
        prefsWriter.putString("set_cookie", cookie);
        prefsWriter.apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }


    @Override
    public List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return mStore.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        return mStore.removeAll();
    }

    // Retrieves the result value, or a default
    private String getJsonSessionCookieString() {
        return getPrefs().getString(PREF_SESSION_COOKIE, PREF_DEFAULT_STRING_SESSION);
    }

    // Retrieves the result value, or a default
    private String getJsonUserCookieString() {
        return getPrefs().getString(PREF_USER_COOKIE, PREF_DEFAULT_STRING_USER);
    }


    // Saves the result value
    private void saveSessionCookie(HttpCookie cookie) {
        Gson gson = new Gson();
        String json = gson.toJson(cookie);

        // apply writes asynchronously, so add can return before the JSON is on disk.
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(PREF_SESSION_COOKIE, json);
        editor.apply();
    }

    // Saves the result value
    private void saveUserCookie(HttpCookie cookie) {
        Gson gson = new Gson();
        String json = gson.toJson(cookie);

        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(PREF_USER_COOKIE, json);
        editor.apply();
    }

    // Shared Prefs
    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void saveUserCookieString(String cookie) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("user_cookie_string", cookie);
        editor.apply();
    }

    private void saveSessionCookieString(String cookie) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("session_cookie_string", cookie);
        editor.apply();
    }

    // Its own key: the session and user strings above are sent as they are.
    private void saveUserSessionCookieString(String cookie) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("user_session_cookie_string", cookie);
        editor.apply();
    }


}
