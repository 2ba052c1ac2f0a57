package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Twitter entry point; there is nothing to set up.
 */
public class Twitter {

    public static void initialize(TwitterConfig config) {
    }
}
