package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prineno.prineno.Activities.SplashActivity;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.SocketSingleton;
import com.prineno.prineno.Connection.VolleySingleton;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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

    /** Signs a user made outside the app in, from the sign-in screen; ends on the main screen. */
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

    /** Makes two users outside the app friends: one asks, the other accepts. */
    protected static void befriend(BackendClient asks, BackendClient accepts) throws JSONException {
        String request = new JSONObject(asks.call("POST", "/common/sendfriendrequest", new JSONObject().put("user", accepts.id).toString())).getString("_id");
        accepts.call("PUT", "/common/respondfriendrequest", new JSONObject().put("request", request).put("response", true).toString());
    }

    protected Fragment fragment(String tag) {
        return ((AppCompatActivity) host.current()).getSupportFragmentManager().findFragmentByTag(tag);
    }
}
