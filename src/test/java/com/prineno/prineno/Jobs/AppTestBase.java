package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prineno.prineno.Activities.ConnectActivity;
import com.prineno.prineno.Activities.SplashActivity;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Connection.SocketSingleton;
import com.prineno.prineno.Connection.VolleySingleton;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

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
}
