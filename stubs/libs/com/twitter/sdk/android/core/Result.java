package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Result: the data a call succeeded with.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
