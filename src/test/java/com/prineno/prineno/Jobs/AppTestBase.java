package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.prineno.prineno.Activities.SplashActivity;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.SocketSingleton;
import com.prineno.prineno.Connection.VolleySingleton;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadow.api.Shadow;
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
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import backend.Backend;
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
        host = new AppHost();
        if (Boolean.getBoolean("log"))
            org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) host.current().findViewById(id);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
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
        host.launch(SplashActivity.class);
        waitFor(() -> view(R.id.et_email) != null);
        type(R.id.et_email, email);
        click(R.id.lo_continue);
        waitFor(() -> view(R.id.lo_create_account).getVisibility() == View.VISIBLE);
        type(R.id.et_firstname, firstName);
        type(R.id.et_lastname, lastName);
        type(R.id.et_password, password);
        click(R.id.lo_continue);
        waitFor(() -> host.current() instanceof TravelerMainActivity);
        return (TravelerMainActivity) host.current();
    }

    // Trips and moments

    /** A new process starts with empty trip and moment forms' shared selections. */
    @Before
    public void newTripState() {
        TravelerMainActivity.setCategoryMap(new HashMap<>());
        TravelerMainActivity.setInvitedFriends(new ArrayList<>());
    }

    protected Fragment fragment(String tag) {
        return ((AppCompatActivity) host.current()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A view of the fragment with that tag (several screens share ids). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T in(String tag, int id) {
        return (T) fragment(tag).getView().findViewById(id);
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

    /** Makes other a friend of the app's user, who signed up with this e-mail and password. */
    protected void befriend(BackendClient other, String email, String password) {
        BackendClient me = new BackendClient(backend.url());
        me.call("POST", "/webapi/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        String request = JsonParser.parseString(other.call("POST", "/common/sendfriendrequest",
                "{\"user\":\"" + User.getInstance().get_id() + "\"}")).getAsJsonObject().get("_id").getAsString();
        me.call("PUT", "/common/respondfriendrequest", "{\"request\":\"" + request + "\",\"response\":true}");
    }

    /** Taps a source in the app's picture pop-up: Constants.REQUEST_WRITE_STORAGE (gallery) or REQUEST_WRITE_STORAGE_CAMERA. */
    protected void choosePictureSource(int item) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        host.run(50);
    }

    /** The gallery or camera the app started (outside the app) hands its result back. */
    protected void returnPicture(int requestCode, Intent data) {
        createProviders();
        shadowOf(host.current()).callOnActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    /** The content providers of the manifest, as the device creates them at start (Facebook's init, the FileProvider). */
    protected static void createProviders() {
        try {
            Context app = RuntimeEnvironment.getApplication();
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers)
                ContentProviderController.of((ContentProvider) Class.forName(provider.name).newInstance()).create(provider);
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /** Opens the new-trip form from the bottom bar's create button. */
    protected void openNewTrip() {
        click(R.id.iv_create);
        dialogView(R.id.lo_add_trip).performClick();
        host.run(100);
    }

    protected void chooseDestination(String text) {
        tap("FRAGMENT_NEW_TRIP", R.id.lo_destination);
        chooseSuggestion(dialogView(R.id.et_filter), text);
        host.run(1100);
    }

    /** Searches the category picker and taps the first category found, then goes back. */
    protected void chooseCategory(String query) {
        tap("FRAGMENT_NEW_TRIP", R.id.iv_add_category);
        ((SearchView) in("FRAGMENT_CATEGORY_LIST", R.id.sv_categories)).setQuery(query, true);
        ListView list = in("FRAGMENT_CATEGORY_LIST", R.id.lv_select_trip);
        waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        tap("FRAGMENT_CATEGORY_LIST", R.id.iv_back);
    }

    /** Publishes a trip to Bogotá in Mountains with a cover, from the create button; ends on its detail. */
    protected void createTrip(String title, String description) throws IOException {
        openNewTrip();
        chooseDestination("Bogo");
        tap("FRAGMENT_NEW_TRIP", R.id.tv_add_title);
        ((EditText) in("FRAGMENT_NEW_TRIP", R.id.et_trip_title)).setText(title);
        ((EditText) in("FRAGMENT_NEW_TRIP", R.id.et_trip_description)).setText(description);
        chooseCategory("Mount");
        tap("FRAGMENT_NEW_TRIP", R.id.iv_add_media_button);
        choosePictureSource(Constants.REQUEST_WRITE_STORAGE);
        returnPicture(Constants.REQUEST_WRITE_STORAGE, new Intent().setData(picture(Color.BLUE)));
        waitFor(() -> in("FRAGMENT_NEW_TRIP", R.id.icon_edit_profile).getVisibility() == View.VISIBLE);
        tap("FRAGMENT_NEW_TRIP", R.id.tv_save);
        waitFor(() -> fragment("FRAGMENT_TRIP_DETAIL") != null);
    }

    /** Signs an existing user in from the sign-in screen; ends on the main screen. */
    protected void signIn(String email, String password) {
        host.launch(SplashActivity.class);
        waitFor(() -> view(R.id.et_email) != null);
        type(R.id.et_email, email);
        click(R.id.lo_continue);
        waitFor(() -> view(R.id.et_password).getVisibility() == View.VISIBLE);
        type(R.id.et_password, password);
        click(R.id.lo_continue);
        waitFor(() -> host.current() instanceof TravelerMainActivity);
    }

    /** The owner (outside the app) publishes a trip to that place, without a cover; its id. */
    protected static String publishTrip(BackendClient owner, String title, String placeId) {
        return owner.call("POST", "/common/trip", "{\"title\":\"" + title + "\",\"description\":\"\",\"categories\":[\"City\"],"
                + "\"placeId\":\"" + placeId + "\",\"draft\":false,\"invitedAdmins\":[],\"invitedUsers\":[],\"tags\":[]}");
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
}
