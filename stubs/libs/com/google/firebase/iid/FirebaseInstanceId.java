package com.google.firebase.iid;

import java.io.IOException;

/**
 * Stand-in for Firebase Instance ID: there is no Firebase here, so no token is ever issued and
 * getToken answers null, as Firebase does before registration.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    public static FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken() {
        return null;
    }

    // no token was issued, so there is nothing to delete
    public void deleteInstanceId() throws IOException {
    }
}
