package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.prineno.prineno.Activities.ConnectActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonParser;
import com.prineno.prineno.Activities.SplashActivity;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.SocketSingleton;
import com.prineno.prineno.Connection.VolleySingleton;
import com.prineno.prineno.Fragments.FragmentChats;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.Backend;
import backend.Store;
import host.AppHost;
import host.Servers;

/**
 * Drives the app as its user does, from the launcher, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final Backend backend = Servers.start();
    protected AppHost host;

    @Before
    public void newDevice() {
        // A new app process: no singletons left from the last test.
        ReflectionHelpers.setStaticField(VolleySingleton.class, "instance", null);
        ReflectionHelpers.setStaticField(SocketSingleton.class, "socketSingletonInstance", null);
        User.NullUser();
        TravelerMainActivity.invitedFriends = new ArrayList<>();
        FragmentChats.enable = true;
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "instance", null);
        host = new AppHost();
        if (Boolean.getBoolean("log"))
            org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** The app's process ends: its chat socket closes with it. */
    @After
    public void endProcess() {
        SocketSingleton socket = ReflectionHelpers.getStaticField(SocketSingleton.class, "socketSingletonInstance");
        if (socket != null)
            socket.turnSocketOff();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) host.current().findViewById(id);
    }

    protected Fragment fragment(String tag) {
        return ((AppCompatActivity) host.current()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A view of the fragment with that tag (several screens share ids). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T in(String tag, int id) {
        return (T) fragment(tag).getView().findViewById(id);
    }

    /** The app user's id. */
    protected String me() {
        return User.getInstance().get_id();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        host.run(50);
    }

    protected void click(View view) {
        view.performClick();
        host.run(50);
    }

    protected void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", host.runUntil(condition, 15000));
    }

    /** The text of the latest dialog, while it shows. */
    protected String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        TextView text = dialog.findViewById(R.id.tv_text);
        return text == null ? null : text.getText().toString();
    }

    /** Signs a new user up with e-mail from the sign-in screen; ends on the main screen. */
    protected TravelerMainActivity signUp(String email, String firstName, String lastName, String password) {
        enterEmail(email);
        waitFor(() -> view(R.id.lo_create_account).getVisibility() == View.VISIBLE);
        type(R.id.et_firstname, firstName);
        type(R.id.et_lastname, lastName);
        type(R.id.et_password, password);
        click(R.id.lo_continue);
        waitFor(() -> host.current() instanceof TravelerMainActivity);
        return (TravelerMainActivity) host.current();
    }

    /** Opens the app on the sign-in screen and goes on with this e-mail. */
    protected void enterEmail(String email) {
        host.launch(SplashActivity.class);
        waitFor(() -> view(R.id.et_email) != null);
        type(R.id.et_email, email);
        click(R.id.lo_continue);
    }

    // Trips and moments

    /** A new process starts with empty trip and moment forms' shared selections. */
    @Before
    public void newTripState() {
        TravelerMainActivity.setCategoryMap(new HashMap<>());
        TravelerMainActivity.setInvitedFriends(new ArrayList<>());
        // the FileProvider keeps the paths of the last process's storage
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Taps a view the user sees on the screen of the fragment with that tag. */
    protected void tap(String tag, int id) {
        assertTrue("not shown", in(tag, id).isShown());
        in(tag, id).performClick();
        host.run(50);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T dialogView(int id) {
        return (T) ShadowDialog.getLatestDialog().findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T popupView(int id) {
        return (T) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Types into an autocomplete field of the window in front and taps the first suggestion. */
    protected void chooseSuggestion(AutoCompleteTextView field, String text) {
        ((ShadowViewRootImpl) Shadow.extract(field.getRootView().getViewRootImpl())).callWindowFocusChanged(true);
        field.requestFocus();
        field.setText(text);
        waitFor(field::isPopupShowing);
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        host.run(50);
    }

    /** The app's user, signed up with this e-mail and password, calling the backend from outside the app. */
    protected BackendClient outside(String email, String password) {
        BackendClient me = new BackendClient(backend.url());
        me.call("POST", "/webapi/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        return me;
    }

    /** Makes other a friend of the app's user, who signed up with this e-mail and password. */
    protected void befriend(BackendClient other, String email, String password) {
        BackendClient me = outside(email, password);
        String request = JsonParser.parseString(other.call("POST", "/common/sendfriendrequest",
                "{\"user\":\"" + User.getInstance().get_id() + "\"}")).getAsJsonObject().get("_id").getAsString();
        me.call("PUT", "/common/respondfriendrequest", "{\"request\":\"" + request + "\",\"response\":true}");
    }

    /**
     * Taps a source in the app's picture pop-up: Constants.REQUEST_WRITE_STORAGE (gallery) or
     * REQUEST_WRITE_STORAGE_CAMERA; the user allows the permissions the app asks for then.
     */
    protected void choosePictureSource(int item) {
        ShadowActivity.PermissionsRequest before = shadowOf(host.current()).getLastRequestedPermission();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        // a tapped item closes its menu
        popup.dismiss();
        host.run(50);
        ShadowActivity.PermissionsRequest asked = shadowOf(host.current()).getLastRequestedPermission();
        if (asked != null && asked != before)
            answerPermissions(asked, PackageManager.PERMISSION_GRANTED);
    }

    /** The user answers the system's permission request. */
    protected void answerPermissions(ShadowActivity.PermissionsRequest asked, int result) {
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        host.current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        host.run(100);
    }

    /** The gallery or camera the app started (outside the app) hands its result back. */
    protected void returnPicture(int requestCode, Intent data) {
        shadowOf(host.current()).callOnActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    /** A small real JPEG in the device's storage, as the gallery hands it back. */
    protected static Uri picture(int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** From a form, searches the category picker (tagged picker) and taps the first category found, then goes back. */
    protected void chooseCategory(String form, String picker, String query) {
        tap(form, R.id.iv_add_category);
        ((SearchView) in(picker, R.id.sv_categories)).setQuery(query, true);
        ListView list = in(picker, R.id.lv_select_trip);
        waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        tap(picker, R.id.iv_back);
    }

    /** Logs a known user in with e-mail from the sign-in screen; ends on the main screen. */
    protected TravelerMainActivity logIn(String email, String password) {
        enterEmail(email);
        waitFor(() -> view(R.id.et_password).getVisibility() == View.VISIBLE);
        type(R.id.et_password, password);
        click(R.id.lo_continue);
        waitFor(() -> host.current() instanceof TravelerMainActivity);
        return (TravelerMainActivity) host.current();
    }

    /** From the main screen: the drawer's log out; ends on the sign-in screen. */
    protected void logOut() {
        ((DrawerLayout) view(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        click(R.id.lo_logout);
        waitFor(() -> host.current() instanceof ConnectActivity);
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The backend's user with this e-mail, or null. */
    protected Store.User storedUser(String email) {
        synchronized (backend.store()) {
            return backend.store().users.values().stream().filter(u -> email.equals(u.email)).findFirst().orElse(null);
        }
    }

    /** From the main screen: the drawer's settings, then one row of the settings menu. */
    protected void openSettings(int row) {
        ((DrawerLayout) view(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        click(R.id.lo_settings);
        click(row);
        host.run(300);
    }

    /** Pulls a list down to refresh it. Robolectric draws nothing, so the spinner's animation never ends and its end is stood in for. */
    protected void pull(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        host.run(50);
    }

    /** The owner (outside the app) publishes a trip to that place, without a cover; its id. */
    protected static String publishTrip(BackendClient owner, String title, String placeId) {
        return owner.call("POST", "/common/trip", "{\"title\":\"" + title + "\",\"description\":\"\",\"categories\":[\"City\"],"
                + "\"placeId\":\"" + placeId + "\",\"draft\":false,\"invitedAdmins\":[],\"invitedUsers\":[],\"tags\":[]}");
    }

    /** The owner posts a moment in Food, described as its title and " about", without pictures. */
    protected static void postMoment(BackendClient owner, String trip, String title, String placeId) {
        owner.call("POST", "/common/moment", "{\"trip\":\"" + trip + "\",\"placeId\":\"" + placeId + "\",\"title\":\"" + title
                + "\",\"description\":\"" + title + " about\",\"day\":\"2024-05-01T10:00:00.000Z\",\"draft\":false,\"categories\":[\"Food\"]}");
    }

    /** The server answers nothing for this long, as when the phone is offline: requests made meanwhile time out. */
    protected static void serverSilentFor(long millis) throws InterruptedException {
        CountDownLatch silent = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (backend.store()) {
                silent.countDown();
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }).start();
        silent.await();
    }

    /** That many others have liked the trip, moment or article with this id. */
    protected static void likedByOthers(String id, int count) {
        synchronized (backend.store()) {
            Set<String> likes = backend.store().likes.computeIfAbsent(id, k -> new HashSet<>());
            for (int i = 0; i < count; i++)
                likes.add("fan-" + i);
        }
    }

    /** Taps the card showing that text in the list of the fragment with that tag. */
    protected void tapCard(String tag, String text) {
        waitFor(() -> find(fragment(tag).getView(), text) != null);
        View view = find(fragment(tag).getView(), text);
        while (view.getId() != R.id.lo_click_handler)
            view = (View) view.getParent();
        view.performClick();
        host.run(50);
    }

    /** The text view under root showing exactly that text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * Signs in a user who has published a trip (made outside the app) with these moments, given as
     * title and place id pairs, and opens it from My profile.
     */
    protected void openOwnTrip(String email, String title, String placeId, String... moments) {
        BackendClient owner = BackendClient.signUp(backend.url(), email, "owen", "owner");
        String trip = publishTrip(owner, title, placeId);
        for (int i = 0; i < moments.length; i += 2)
            postMoment(owner, trip, moments[i], moments[i + 1]);
        logIn(email, "secret1");
        tapCard("FRAGMENT_MY_PROFILE", title);
        waitFor(() -> fragment("FRAGMENT_TRIP_DETAIL") != null);
    }

    /** The names of the backend's categories or tags with these ids. */
    protected static List<String> names(Map<String, Store.Named> in, List<String> ids) {
        return ids.stream().map(id -> in.get(id).name).collect(Collectors.toList());
    }

    /** The views with this id under root, in order. */
    protected static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id)
            out.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                out.addAll(all(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    protected static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View v : all(root, id))
            out.add(((TextView) v).getText().toString());
        return out;
    }

    /** The row of the list whose view with this id shows this text. */
    protected static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i), id).contains(text))
                return list.getChildAt(i);
        throw new AssertionError(text + " not in " + texts(list, id));
    }

    /** The page of Discover at this position (0 all, 1 trips, 2 articles). */
    protected View discoverPage(int position) {
        Fragment discover = fragment("FRAGMENT_DISCOVER");
        return discover.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_discover + ":" + position).getView();
    }

    /** Searches this text from the toolbar's search bar. */
    protected void search(String text) {
        click(R.id.iv_search);
        EditText filter = in("FRAGMENT_SEARCH", R.id.et_filter);
        filter.setText(text);
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(100);
    }

    /** The page of the search results at this position (0 trips, 1 moments, 2 users). */
    protected View searchPage(int position) {
        Fragment queries = fragment("FRAGMENT_SEARCH").getFragmentManager().findFragmentById(R.id.lo_search_results);
        return queries.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_queries + ":" + position).getView();
    }

    protected ViewPager pager(int id) {
        return view(id);
    }
}
