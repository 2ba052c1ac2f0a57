/*
 * Robolectric tests for the settings screens: changing password, email and username, the
 * delete-account dialog, privacy choices, blocked users, notification switches and the legal
 * pages. Each test signs up or logs in, opens one settings section and checks both the views and
 * the user kept in the backend store. Small helpers read views from the latest dialog, fill in the
 * password dialog, pick options in single-choice dialogs and read stored settings while holding
 * the store's lock.
 */
package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prineno.prineno.Models.User;
import com.prineno.prineno.R;
import com.prineno.prineno.Utilities.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class SettingsJobsTest extends AppTestBase {

    /**
     * Looks the view up in whatever dialog was shown last and casts it to the type the caller
     * expects.
     */
    private static <T extends View> T inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Fills the old, new and repeated password fields, taps reset and runs 50 ms so validation or
     * the request can begin.
     */
    private void changePassword(String old, String password, String repeat) {
        ((EditText) inDialog(R.id.et_old_pass)).setText(old);
        ((EditText) inDialog(R.id.et_new_pass)).setText(password);
        ((EditText) inDialog(R.id.et_repeat_new_pass)).setText(repeat);
        inDialog(R.id.bt_reset_password).performClick();
        host.run(50);
    }

    /**
     * Returns null when the field has no error, so callers can assert that there is none.
     */
    private static String error(int id) {
        CharSequence error = ((EditText) inDialog(id)).getError();
        return error == null ? null : error.toString();
    }

    private void saveAccount(String email, String username) {
        type(R.id.et_email, email);
        type(R.id.et_username, username);
        click(R.id.tv_save);
    }

    /** Picks an option of the single-choice dialog that tapping this text opens. */
    private void choose(int text, int option) {
        click(text);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(null, option, option);
        host.run(50);
    }

    /**
     * Order: posts, tagging, friend requests, lookup by email.
     */
    private String[] privacyTexts() {
        return new String[]{text(R.id.tv_posts), text(R.id.tv_tagme), text(R.id.tv_friend_req), text(R.id.tv_lookme)};
    }

    /**
     * Returns the stored setting as a string, for example "2" for the third option.
     */
    private String storedSetting(String email, String key) {
        synchronized (backend.store()) {
            return storedUser(email).settings.get(key).getAsString();
        }
    }

    /**
     * Order: friends, groups, travel, email.
     */
    private boolean[] switches() {
        boolean[] on = new boolean[4];
        int[] ids = {R.id.sw_friends, R.id.sw_groups, R.id.sw_travel, R.id.sw_email};
        for (int i = 0; i < 4; i++)
            on[i] = ((SwitchCompat) view(ids[i])).isChecked();
        return on;
    }

    /** A new user opens Settings, Account. */
    private void openAccountSettings(String email) {
        // Every account test starts with the password "secret1".
        signUp(email, "pat", "lee", "secret1");
        openSettings(R.id.lo_account_settings);
    }

    @Test
    public void changePassword() {
        openAccountSettings("pat@mail.example");
        click(R.id.tv_change_password);
        changePassword("secret1", "better2", "better2");
        waitFor(() -> string(R.string.password_changed_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        logOut();
        // Logging back in with the new password shows that the backend changed it.
        logIn("pat@mail.example", "better2");
    }

    @Test
    public void changePasswordMistakes() {
        openAccountSettings("pam@mail.example");
        click(R.id.tv_change_password);
        // A blank new password gets the mandatory-field error, and the old password field stays
        // free of errors.
        changePassword("secret1", " ", "better2");
        assertEquals(string(R.string.mandatory_field), error(R.id.et_new_pass));
        assertNull(error(R.id.et_old_pass));
        changePassword("secret1", "better2", "better3");
        assertEquals(string(R.string.no_password_match), error(R.id.et_repeat_new_pass));
        // A two-character password is refused with the wrong-characters toast.
        changePassword("secret1", "ab", "ab");
        assertEquals(string(R.string.error_wrong_characters), ShadowToast.getTextOfLatestToast());
        // A wrong old password is only found out by the backend, so the test waits for the error;
        // the dialog stays open and the stored password is unchanged.
        changePassword("wrong1", "better2", "better2");
        waitFor(() -> string(R.string.incorrect_password).equals(error(R.id.et_old_pass)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("secret1", storedUser("pam@mail.example").password);
    }

    @Test
    public void changeEmailAndUsername() {
        openAccountSettings("tomas.ruiz@trips.test");
        assertEquals("tomas.ruiz@trips.test", text(R.id.et_email));
        // Here the prefilled username comes from the email's part before '@' with the dot dropped
        // and the first letter capitalised, so "tomas.ruiz" gives "Tomasruiz".
        assertEquals("Tomasruiz", text(R.id.et_username));
        type(R.id.et_email, "ed@mail.example");
        click(R.id.tv_save);
        // Saving only the email moves the stored user to the new address.
        waitFor(() -> storedUser("ed@mail.example") != null);
        saveAccount("eddie@mail.example", "eddie77");
        waitFor(() -> "eddie77".equals(User.getInstance().getUsername()));
        assertEquals("eddie@mail.example", User.getInstance().getEmail());
        assertEquals("eddie77", storedUser("eddie@mail.example").username);
    }

    @Test
    public void changeEmailAndUsernameMistakes() throws InterruptedException {
        // This account holds the email and username used below to test duplicates.
        BackendClient.signUp(backend.url(), "taken@mail.example", "ta", "ken");
        openAccountSettings("ida@mail.example");
        // A blank username gets the missing-fields dialog.
        saveAccount("ida@mail.example", " ");
        assertEquals(string(R.string.mising_fields), dialogText());
        // A two-character username is refused as too short.
        saveAccount("ida@mail.example", "ab");
        assertEquals(string(R.string.username_short), ShadowToast.getTextOfLatestToast());
        // A space inside the username is refused as a wrong character.
        saveAccount("ida@mail.example", "ida paz");
        assertEquals(string(R.string.error_wrong_characters), ShadowToast.getTextOfLatestToast());
        // Duplicate email and duplicate username are both refused by the backend, so the test
        // waits for each dialog; the stored username stays "ida".
        saveAccount("taken@mail.example", "ida");
        waitFor(() -> string(R.string.duplicated_email).equals(dialogText()));
        saveAccount("ida@mail.example", "taken");
        waitFor(() -> string(R.string.duplicated_username).equals(dialogText()));
        assertEquals("ida", storedUser("ida@mail.example").username);
        // offline, the save times out and says so
        serverSilentFor(8000);
        saveAccount("ida@mail.example", "idaz");
        // The timeout shows the no-connection text in a dialog.
        waitFor(() -> Constants.NO_CONNECTION.equals(dialogText()));
    }

    @Test
    public void deleteAccountDialog() {
        openAccountSettings("del@mail.example");
        click(R.id.tv_delete_account);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.remove_account), ((TextView) inDialog(R.id.tv_title)).getText().toString());
        assertEquals(string(R.string.remove_account_body), dialogText());
        assertEquals(View.VISIBLE, inDialog(R.id.tv_remove).getVisibility());
        // The first remove tap does not close the dialog.
        inDialog(R.id.tv_remove).performClick();
        assertTrue(dialog.isShowing());
        Button no = inDialog(R.id.bt_ok);
        assertEquals(string(R.string.remove_account_no), no.getText().toString());
        // The dialog's OK button is labelled as the "no" answer and closes it.
        no.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void privacySettings() {
        signUp("priv@mail.example", "priv", "acy", "secret1");
        openSettings(R.id.lo_privacy_settings);
        // The fields are filled in from the backend, so the test waits until the last one has
        // arrived.
        waitFor(() -> "Everyone".equals(text(R.id.tv_lookme)));
        assertEquals(Arrays.asList("Everyone", "Everyone", "Everyone", "Everyone"), Arrays.asList(privacyTexts()));
        assertTrue(((SwitchCompat) view(R.id.sw_allow)).isChecked());
        // Index 2 means "Only me" for posts but "Nobody" for email lookup, and index 1 means
        // "Friends" for tagging but "Friends of friends" for friend requests, so the option lists
        // differ per setting.
        choose(R.id.tv_posts, 2);
        choose(R.id.tv_tagme, 1);
        choose(R.id.tv_friend_req, 1);
        choose(R.id.tv_lookme, 2);
        click(R.id.sw_allow);
        String[] chosen = {"Only me", "Friends", "Friends of friends", "Nobody"};
        assertEquals(Arrays.asList(chosen), Arrays.asList(privacyTexts()));
        click(R.id.tv_save);
        // Choices are stored as their index strings; the test waits on the lookup setting and then
        // checks the rest.
        waitFor(() -> storedSetting("priv@mail.example", "whoCanLookupByEmail").equals("2"));
        assertEquals("2", storedSetting("priv@mail.example", "whoCanSeePosts"));
        assertEquals("1", storedSetting("priv@mail.example", "whoCanTag"));
        assertEquals("1", storedSetting("priv@mail.example", "whoCanSendFriendRequests"));
        assertEquals("false", storedSetting("priv@mail.example", "allowSearchEngineLink"));

        // Reopening the section shows the saved choices, and the switch is still off.
        click(R.id.iv_back);
        click(R.id.lo_privacy_settings);
        host.run(1000);
        assertEquals(Arrays.asList(chosen), Arrays.asList(privacyTexts()));
        assertFalse(((SwitchCompat) view(R.id.sw_allow)).isChecked());
    }

    @Test
    public void blockedUsers() {
        // The block is made on the backend before the app logs in.
        BackendClient other = BackendClient.signUp(backend.url(), "blocked@mail.example", "bob", "blocked");
        BackendClient.signUp(backend.url(), "blocker@mail.example", "bea", "blocker")
                .call("POST", "/common/blockuser", "{\"id\": \"" + other.id + "\"}");
        logIn("blocker@mail.example", "secret1");
        openSettings(R.id.lo_privacy_settings);
        click(R.id.lo_blocked_users);
        ListView list = view(R.id.lv_blocked_users);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The row shows the name exactly as it was signed up, in lower case.
        assertEquals("bob blocked", ((TextView) row.findViewById(R.id.tv_friend_name)).getText().toString());
        // Tapping unblock hides both the text and the icon and empties the stored blocked list.
        row.findViewById(R.id.tv_blocked_user_text).performClick();
        waitFor(() -> row.findViewById(R.id.tv_blocked_user_text).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_icon_blocked).getVisibility());
        synchronized (backend.store()) {
            assertTrue(storedUser("blocker@mail.example").blocked.isEmpty());
        }
        // the toolbar's back arrow goes back to the privacy settings
        click(R.id.iv_back);
        assertNull(fragment("FRAGMENT_BLOCKED_USERS"));
        assertTrue(view(R.id.lo_blocked_users).isShown());
    }

    @Test
    public void notificationSettings() {
        signUp("noti@mail.example", "noti", "fy", "secret1");
        openSettings(R.id.lo_notifications_settings);
        // The switches are loaded from the backend, so the test waits until they have arrived.
        waitFor(() -> ((SwitchCompat) view(R.id.sw_friends)).isChecked());
        // Defaults: friends, groups and travel on, email off.
        assertEquals("[true, true, true, false]", Arrays.toString(switches()));
        click(R.id.sw_groups);
        click(R.id.sw_email);
        click(R.id.tv_save);
        // Toggling groups and email is stored as "false" and "true".
        waitFor(() -> storedSetting("noti@mail.example", "receiveEmailFromUs").equals("true"));
        assertEquals("false", storedSetting("noti@mail.example", "groupsActivity"));

        click(R.id.iv_back);
        click(R.id.lo_notifications_settings);
        host.run(1000);
        assertEquals("[true, false, true, true]", Arrays.toString(switches()));
    }

    @Test
    public void termsOfServiceAndPrivacyPolicyOpenTheirPages() {
        signUp("terms@mail.example", "ter", "ms", "secret1");
        openSettings(R.id.lo_terms_of_service);
        click(R.id.lo_privacy_policy);
        List<Intent> pages = host.outsideIntents;
        // Both pages leave the app as VIEW intents in the order opened, and nothing else is sent
        // out.
        assertEquals(2, pages.size());
        assertEquals(Intent.ACTION_VIEW, pages.get(0).getAction());
        assertEquals("https://travelapp.example/terms-of-service", pages.get(0).getDataString());
        assertEquals(Intent.ACTION_VIEW, pages.get(1).getAction());
        assertEquals("https://travelapp.example/privacy-policy", pages.get(1).getDataString());
    }
}
