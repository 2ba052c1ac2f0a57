/*
 * End-to-end Robolectric tests of the account flows: first launch, sign-up with and without a
 * picture, log in, reopening with a stored user, log out, the blogger question and form mistakes.
 * They drive real activities through the AppTestBase helpers and a local backend. Results are
 * checked on screen, in the app's SharedPreferences and in the backend's Store. Reads and writes
 * of the Store are made while holding its lock, because the backend changes it from its own
 * threads. Most waits poll through waitFor, because screens change asynchronously.
 */
package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.prineno.prineno.Activities.ConnectActivity;
import com.prineno.prineno.Activities.SplashActivity;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import backend.Store;

public class AccountJobsTest extends AppTestBase {

    /**
     * Opens one of the app's private preference files by name.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void newInstallOpensTheSignInScreen() {
        host.launch(SplashActivity.class);
        // Waits until ConnectActivity is current and its email field is inflated. The password
        // field stays hidden until the email step is done.
        waitFor(() -> host.current() instanceof ConnectActivity && view(R.id.et_email) != null);
        assertEquals(string(R.string.enter_email), text(R.id.tv_enter_password));
        assertEquals(View.GONE, view(R.id.et_password).getVisibility());
    }

    @Test
    public void signUpWithEmailOpensMyProfile() {
        signUp("ana@mail.example", "ana", "lopez", "secret1");
        waitFor(() -> "Ana Lopez".equals(text(R.id.tv_user_name)));
        assertEquals("Ana Lopez", text(R.id.tv_profile_name));
        assertTrue(text(R.id.tv_app_version).startsWith("V"));
        // Accounts made from the app are registered with the traveler type.
        assertEquals("type-traveler", storedUser("ana@mail.example").type);
    }

    @Test
    public void signUpWithAPictureUploadsIt() throws IOException {
        // Granting storage read lets the gallery path run without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        enterEmail("pia@mail.example");
        waitFor(() -> view(R.id.lo_create_account).getVisibility() == View.VISIBLE);
        click(R.id.iv_add_picture);
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The second popup item is the one that opens the gallery, which is confirmed by the
        // ACTION_GET_CONTENT intent checked below.
        menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
        host.run(100);
        assertEquals(Intent.ACTION_GET_CONTENT, host.outsideIntents.get(0).getAction());
        // the gallery hands back a 40x40 picture
        File picture = File.createTempFile("picked", ".png");
        picture.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The temp PNG is handed back as the activity result for request code 112.
        shadowOf(host.current()).callOnActivityResult(112, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.run(500);
        type(R.id.et_firstname, "pia");
        type(R.id.et_lastname, "ruiz");
        type(R.id.et_password, "secret1");
        click(R.id.lo_continue);
        // Waits until the backend has stored a picture for this user.
        waitFor(() -> storedUser("pia@mail.example").picture != null);
        // the card and the drawer are bound again 6 s after the upload
        host.run(500);
        // Advancing the main looper's clock runs the delayed rebind without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // An intrinsic width of 40 shows the uploaded picture is displayed instead of a
        // placeholder.
        waitFor(() -> ((ImageView) view(R.id.card_profile_picture)).getDrawable().getIntrinsicWidth() == 40);
        assertEquals(40, ((ImageView) view(R.id.profile_picture)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void logInWithEmailOpensTheUsersData() {
        // The account is made straight on the backend, so the app holds no local data for it
        // before logging in.
        BackendClient.signUp(backend.url(), "leo@mail.example", "leo", "marin");
        logIn("leo@mail.example", "secret1");
        waitFor(() -> "Leo Marin".equals(text(R.id.tv_user_name)));
        // After login, the backend's user id is saved under USER_ID.
        assertEquals(storedUser("leo@mail.example").id, prefs(string(R.string.preference_file_key)).getString("USER_ID", null));
    }

    @Test
    public void openingAgainWithAStoredUserGoesStraightToTheMainScreen() {
        signUp("eva@mail.example", "eva", "sanz", "secret1");
        // Only the server copy is renamed. Seeing "Evelyn" after reopening shows that the main
        // screen reloads the user from the backend.
        synchronized (backend.store()) {
            storedUser("eva@mail.example").firstName = "evelyn";
        }
        newDevice();
        host.launch(SplashActivity.class);
        waitFor(() -> host.current() instanceof TravelerMainActivity);
        waitFor(() -> "Evelyn Sanz".equals(text(R.id.tv_user_name)));
        assertEquals("evelyn", User.getInstance().getFirstName());
    }

    @Test
    public void logOutFromTheDrawer() {
        TravelerMainActivity main = signUp("max@mail.example", "max", "vidal", "secret1");
        String id = storedUser("max@mail.example").id;
        // Finds live threads whose class is nested in TravelerMainActivity and whose outer
        // instance, read through the this$0 field, is this screen.
        List<Thread> polling = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith(TravelerMainActivity.class.getName() + "$")
                        && ReflectionHelpers.getField(t, "this$0") == main).collect(Collectors.toList());
        assertFalse(polling.isEmpty());
        logOut();
        waitFor(() -> polling.stream().noneMatch(Thread::isAlive));        // the keyboard poll ends with its screen
        // Log out empties the app's preference files, both settings files and the cookie file.
        assertTrue(prefs(string(R.string.preference_file_key)).getAll().isEmpty());
        assertTrue(prefs("SETTINGS_PRIVACY").getAll().isEmpty());
        assertTrue(prefs("SETTINGS_NOTIFICATIONS").getAll().isEmpty());
        assertTrue(prefs("cookies-prineno").getAll().isEmpty());
        synchronized (backend.store()) {
            // The backend no longer holds a session for this user's id.
            assertFalse(backend.store().sessions.containsValue(id));
        }
    }

    /** The app was closed after the account was made, before its type was registered; it opens again. */
    private void openBloggerQuestion(String email) {
        signUp(email, "bea", "gil", "secret1");
        // With USER_TYPE gone, the splash screen asks the blogger question instead of moving on.
        prefs(string(R.string.preference_file_key)).edit().remove("USER_TYPE").commit();
        newDevice();
        host.launch(SplashActivity.class);
        waitFor(() -> view(R.id.bt_yes) != null);
        assertTrue(host.current() instanceof SplashActivity);
    }

    @Test
    public void becomeABlogger() {
        openBloggerQuestion("bea@mail.example");
        click(R.id.bt_yes);
        assertEquals(View.VISIBLE, view(R.id.lo_welcome_blogger).getVisibility());
        type(R.id.et_add_feed, "https://bea.example/feed.xml");
        click(R.id.bt_submit);
        waitFor(() -> host.current() instanceof TravelerMainActivity);
        Store.User bea = storedUser("bea@mail.example");
        synchronized (backend.store()) {
            assertEquals("type-blogger", bea.type);
            assertEquals("https://bea.example/feed.xml", bea.rssURL);
        }
    }

    @Test
    public void bloggerQuestionEmptyFeedAndSkip() {
        openBloggerQuestion("ben@mail.example");
        click(R.id.bt_yes);
        click(R.id.bt_submit);
        // An empty feed url is refused with a dialog, and skipping then leaves the account as
        // traveler.
        assertEquals(string(R.string.verify_rss_feed), dialogText());
        click(R.id.tv_skip);
        waitFor(() -> host.current() instanceof TravelerMainActivity);
        assertEquals("type-traveler", storedUser("ben@mail.example").type);
    }

    @Test
    public void signInFormMistakes() {
        BackendClient.signUp(backend.url(), "kim@mail.example", "kim", "park");
        // "kim@mail" fails the email format check before anything is sent.
        enterEmail("kim@mail");
        assertEquals(string(R.string.invalid_email_format_text), dialogText());

        type(R.id.et_email, "kim@mail.example");
        click(R.id.lo_continue);
        waitFor(() -> view(R.id.et_password).getVisibility() == View.VISIBLE);
        // A password of only spaces counts as a missing field.
        type(R.id.et_password, "  ");
        click(R.id.lo_continue);
        assertEquals(string(R.string.mising_fields), dialogText());
        type(R.id.et_password, "wrong1");
        click(R.id.lo_continue);
        // This message comes from the failed login, and the user stays on the sign-in screen.
        waitFor(() -> "You have entered an invalid username or password".equals(dialogText()));
        assertTrue(host.current() instanceof ConnectActivity);

        // The arrow goes back to the email step, so another address can be entered.
        click(R.id.iv_arrow);
        type(R.id.et_email, "new@mail.example");
        click(R.id.lo_continue);
        waitFor(() -> view(R.id.lo_create_account).getVisibility() == View.VISIBLE);
        type(R.id.et_firstname, "new");
        type(R.id.et_password, "secret1");
        click(R.id.lo_continue);
        // The last name is still empty, so the form is refused.
        assertEquals(string(R.string.mising_fields), dialogText());
        type(R.id.et_firstname, "n3w");
        type(R.id.et_lastname, "user");
        click(R.id.lo_continue);
        // A digit in the first name is refused with a toast.
        assertEquals(string(R.string.error_wrong_characters), ShadowToast.getTextOfLatestToast());
        host.run(500);
        // No account was created on the backend for the refused form.
        assertNull(storedUser("new@mail.example"));
    }
}
