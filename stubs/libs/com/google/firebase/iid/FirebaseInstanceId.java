package com.google.firebase.iid;

import java.io.IOException;

/**
 * Stand-in for Firebase Instance ID: there is no Firebase here, so getToken answers null, as
 * Firebase does before registration, until a test issues a token with issueToken (stand-in only)
 * and then calls the app's onTokenRefresh, as Firebase would.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void issueToken(String token) {
        this.token = token;
    }

    // the token goes with the instance id
    public void deleteInstanceId() throws IOException {
        token = null;
    }
}
