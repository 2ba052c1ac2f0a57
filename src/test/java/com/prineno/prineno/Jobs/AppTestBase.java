package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonParser;
import com.prineno.prineno.Activities.SplashActivity;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.SocketSingleton;
import com.prineno.prineno.Connection.VolleySingleton;
import com.prineno.prineno.Fragments.FragmentChats;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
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

    /** The app's user, signed up with this e-mail and password, calling the backend from outside the app. */
    protected BackendClient outside(String email, String password) {
        BackendClient me = new BackendClient(backend.url());
        me.call("POST", "/webapi/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        return me;
    }

    /** Makes other a friend of the app's user, who signed up with this e-mail and password. */
    protected void befriend(BackendClient other, String email, String password) {
        BackendClient me = new BackendClient(backend.url());
        me.call("POST", "/webapi/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        String request = JsonParser.parseString(other.call("POST", "/common/sendfriendrequest",
                "{\"user\":\"" + User.getInstance().get_id() + "\"}")).getAsJsonObject().get("_id").getAsString();
        me.call("PUT", "/common/respondfriendrequest", "{\"request\":\"" + request + "\",\"response\":true}");
    }

    /** Pulls a list down to refresh it. Robolectric draws nothing, so the spinner's animation never ends and its end is stood in for. */
    protected void pull(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        host.run(50);
    }

    protected static String publishTrip(BackendClient owner, String title, String placeId) {
        return owner.call("POST", "/common/trip", "{\"title\":\"" + title + "\",\"description\":\"\",\"categories\":[\"City\"],"
                + "\"placeId\":\"" + placeId + "\",\"draft\":false,\"invitedAdmins\":[],\"invitedUsers\":[],\"tags\":[]}");
    }

    /** The owner posts a moment in Food, described as its title and " about", without pictures. */
    protected static void postMoment(BackendClient owner, String trip, String title, String placeId) {
        owner.call("POST", "/common/moment", "{\"trip\":\"" + trip + "\",\"placeId\":\"" + placeId + "\",\"title\":\"" + title
                + "\",\"description\":\"" + title + " about\",\"day\":\"2024-05-01T10:00:00.000Z\",\"draft\":false,\"categories\":[\"Food\"]}");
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

    protected ViewPager pager(int id) {
        return view(id);
    }
}
