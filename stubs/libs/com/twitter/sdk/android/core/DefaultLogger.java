package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's DefaultLogger.
 */
public class DefaultLogger {

    public DefaultLogger(int logLevel) {
    }
}
