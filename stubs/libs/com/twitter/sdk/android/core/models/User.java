package com.twitter.sdk.android.core.models;

/**
 * Stand-in for Twitter Kit's User model: the account fields the app reads. A test builds it for
 * the account it signs in (email null when Twitter would not release it).
 */
public class User {

    public final long id;
    public final String idStr;
    public final String name;
    public final String screenName;
    public final String description;
    public final String profileImageUrl;
    public final String url;
    public final String email;

    public User(long id, String name, String screenName, String description, String profileImageUrl,
                String url, String email) {
        this.id = id;
        this.idStr = String.valueOf(id);
        this.name = name;
        this.screenName = screenName;
        this.description = description;
        this.profileImageUrl = profileImageUrl;
        this.url = url;
        this.email = email;
    }
}
