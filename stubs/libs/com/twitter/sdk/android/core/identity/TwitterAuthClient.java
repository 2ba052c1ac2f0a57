package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's TwitterAuthClient. authorize opens nothing; it keeps the callback
 * until a test or the example finishes the sign-in with completeAuthorize(session) (stand-in only),
 * as Twitter would after its own login page, or cancels it through onActivityResult.
 */
public class TwitterAuthClient {

    private static Callback<TwitterSession> pendingCallback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pendingCallback = callback;
    }

    public static void completeAuthorize(TwitterSession session) {
        Callback<TwitterSession> callback = pendingCallback;
        pendingCallback = null;
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingCallback != null && resultCode == Activity.RESULT_CANCELED) {
            Callback<TwitterSession> callback = pendingCallback;
            pendingCallback = null;
            callback.failure(new TwitterException("Authorize failed."));
        }
    }

    // Twitter releases the email only when the account has one it lets the app read
    public void requestEmail(TwitterSession session, Callback<String> callback) {
        String email = session.getUser().email;
        if (email == null || email.isEmpty())
            callback.failure(new TwitterException("Your application may not have access to email addresses or the user may not have an email address."));
        else
            callback.success(new Result<>(email));
    }
}
