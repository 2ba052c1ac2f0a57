package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

/**
 * Stand-in for Twitter Kit's TwitterSession. A test builds it from the account's User (what
 * Twitter's API would answer for this session) and the session's token; its user name is that
 * account's screen name.
 */
public class TwitterSession {

    private final User user;
    private final TwitterAuthToken authToken;

    public TwitterSession(User user, TwitterAuthToken authToken) {
        this.user = user;
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public String getUserName() {
        return user.screenName;
    }

    // stand-in only: the account this session signs in
    public User getUser() {
        return user;
    }
}
