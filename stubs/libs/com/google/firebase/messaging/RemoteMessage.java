package com.google.firebase.messaging;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: holds the recipient and data a test builds with
 * new RemoteMessage.Builder(to).addData(key, value).build(). Sender and message id are set only
 * by Firebase's servers, so they are null here.
 */
public class RemoteMessage {

    private final String to;
    private final ArrayMap<String, String> data;

    private RemoteMessage(String to, ArrayMap<String, String> data) {
        this.to = to;
        this.data = data;
    }

    public String getFrom() {
        return null;
    }

    public String getMessageId() {
        return null;
    }

    public String getTo() {
        return to;
    }

    // an ArrayMap, as Firebase gives: the listener casts it
    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {

        private final String to;
        private final ArrayMap<String, String> data = new ArrayMap<>();

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(to, data);
        }
    }
}
