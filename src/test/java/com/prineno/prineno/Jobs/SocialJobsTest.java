/*
 * Robolectric tests for signing in with, linking and unlinking Facebook, Twitter and Pinterest
 * accounts. For Twitter and Pinterest the test finishes the network's login itself by handing a
 * session or token to those clients; for Facebook it only checks that Facebook's login screen
 * opens and stays. linkedTo then looks in the backend store for the user whose social map holds
 * that token under the network's name.
 */
package com.prineno.prineno.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.FacebookActivity;
import com.pinterest.android.pdk.PDKClient;
import com.prineno.prineno.Activities.SplashActivity;
import com.prineno.prineno.Activities.TravelerMainActivity;
import com.prineno.prineno.R;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import org.junit.Test;

import backend.Store;

public class SocialJobsTest extends AppTestBase {

    /** What Twitter hands the app after its own login: the account and the session's token. */
    private static TwitterSession twitterSession(String token) {
        return new TwitterSession(new User(42L, "Tom Tweet", "tomtweet", "", "https://pbs.example/tom_normal.jpg",
                "", "tom@mail.example"), new TwitterAuthToken(token));
    }

    /**
     * Returns the first stored user with that token for that network, or null, reading under the
     * store's lock.
     */
    private Store.User linkedTo(String network, String token) {
        synchronized (backend.store()) {
            return backend.store().users.values().stream().filter(u -> token.equals(u.social.get(network))).findFirst().orElse(null);
        }
    }

    /**
     * Starts from the splash screen, waits for the email sign-in form, then taps the arrow to
     * reach the social buttons.
     */
    private void openSignInChoices() {
        host.launch(SplashActivity.class);
        waitFor(() -> view(R.id.et_email) != null);
        click(R.id.iv_arrow);
    }

    /** Facebook's own login screen opens and stays, waiting for Facebook's servers. */
    private void facebookLoginShows() {
        // After a further 1000 ms Facebook's activity is still on top.
        waitFor(() -> host.current() instanceof FacebookActivity);
        host.run(1000);
        assertTrue(host.current() instanceof FacebookActivity);
    }

    @Test
    public void signInWithTwitter() {
        openSignInChoices();
        click(R.id.bt_connect_twitter);
        TwitterAuthClient.completeAuthorize(twitterSession("tw-signin"));
        waitFor(() -> host.current() instanceof TravelerMainActivity);
        // The Twitter sign-in makes a traveler account, and the app's current user is that
        // account.
        Store.User user = linkedTo("twitter", "tw-signin");
        assertEquals("type-traveler", user.type);
        assertEquals(user.id, com.prineno.prineno.Models.User.getInstance().get_id());
    }

    @Test
    public void signInWithFacebookStartsItsLogin() {
        openSignInChoices();
        click(R.id.bt_connect_facebook);
        facebookLoginShows();
    }

    @Test
    public void linkTwitterAndPinterestFromSettings() {
        signUp("lina@mail.example", "lina", "soto", "secret1");
        openSettings(R.id.lo_account_settings);
        click(R.id.iv_connect_twitter);
        TwitterAuthClient.completeAuthorize(twitterSession("tw-link"));
        waitFor(() -> view(R.id.lo_twitter).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.iv_connect_twitter).getVisibility());
        // The linked row shows the app user's own name rather than the Twitter account's name.
        assertEquals("Lina Soto", text(R.id.tv_twitter_user));

        click(R.id.iv_connect_pinterest);
        PDKClient.completeLogin("pin-link");
        waitFor(() -> view(R.id.lo_pinterest).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.iv_connect_pinterest).getVisibility());
        Store.User lina = storedUser("lina@mail.example");
        // Both tokens point to the same stored user.
        assertEquals(lina, linkedTo("twitter", "tw-link"));
        assertEquals(lina, linkedTo("pinterest", "pin-link"));
    }

    @Test
    public void linkFacebookFromSettingsStartsItsLogin() {
        signUp("fabi@mail.example", "fabi", "roca", "secret1");
        openSettings(R.id.lo_account_settings);
        click(R.id.iv_connect_facebook);
        facebookLoginShows();
    }

    @Test
    public void unlinkEachNetwork() {
        BackendClient ugo = BackendClient.signUp(backend.url(), "ugo@mail.example", "ugo", "paz");
        // All three networks are linked on the backend before login, through endpoints named
        // /common/connect<network>account.
        for (String network : new String[]{"facebook", "twitter", "pinterest"})
            ugo.call("POST", "/common/connect" + network + "account", "{\"accessToken\": \"ugo-" + network + "\"}");
        logIn("ugo@mail.example", "secret1");
        openSettings(R.id.lo_account_settings);
        // Each row lists: unlink button, linked layout, connect button.
        int[][] rows = {{R.id.iv_unlink_facebook, R.id.lo_facebook, R.id.iv_connect_facebook},
                {R.id.iv_unlink_twitter, R.id.lo_twitter, R.id.iv_connect_twitter},
                {R.id.iv_unlink_pinterest, R.id.lo_pinterest, R.id.iv_connect_pinterest}};
        for (int[] row : rows) {
            assertEquals(View.VISIBLE, view(row[1]).getVisibility());
            click(row[0]);
            // Unlinking hides the linked layout and shows the connect button again; once all three
            // are done the stored social map is empty.
            waitFor(() -> view(row[1]).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, view(row[2]).getVisibility());
        }
        synchronized (backend.store()) {
            assertTrue(storedUser("ugo@mail.example").social.isEmpty());
        }
    }

    @Test
    public void linkingAnAccountOfAnotherUser() {
        // Another account already owns the Twitter token the new user then tries to link.
        BackendClient.signUp(backend.url(), "owner@mail.example", "own", "er")
                .call("POST", "/common/connecttwitteraccount", "{\"accessToken\": \"tw-taken\"}");
        signUp("late@mail.example", "late", "comer", "secret1");
        openSettings(R.id.lo_account_settings);
        click(R.id.iv_connect_twitter);
        TwitterAuthClient.completeAuthorize(twitterSession("tw-taken"));
        // The app shows the already-in-use dialog, keeps the Twitter row hidden, and the token
        // stays with its first owner.
        waitFor(() -> string(R.string.account_already_in_use).equals(dialogText()));
        assertEquals(View.GONE, view(R.id.lo_twitter).getVisibility());
        assertEquals(storedUser("owner@mail.example"), linkedTo("twitter", "tw-taken"));
    }
}
