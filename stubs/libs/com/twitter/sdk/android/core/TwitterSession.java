package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

/**
 * Stand-in for Twitter Kit's TwitterSession. A test builds it from the account's User (what
 * Twitter's API would answer for this session); its user name is that account's screen name.
 */
public class TwitterSession {

    private final User user;

    public TwitterSession(User user) {
        this.user = user;
    }

    public String getUserName() {
        return user.screenName;
    }

    // stand-in only: the account this session signs in
    public User getUser() {
        return user;
    }
}
