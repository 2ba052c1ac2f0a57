package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

/**
 * Stand-in for Twitter Kit's AccountService: verifyCredentials answers with the account of the
 * session handed in by the sign-in, or fails as Twitter does without one. The real call is a
 * retrofit2.Call; here a small Call with only enqueue.
 */
public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new Call<User>() {
            @Override
            public void enqueue(Callback<User> callback) {
                if (session == null)
                    callback.failure(new TwitterException("no active session"));
                else
                    callback.success(new Result<>(session.getUser()));
            }
        };
    }

    public interface Call<T> {
        void enqueue(Callback<T> callback);
    }
}
