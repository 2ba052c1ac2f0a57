/*
 * Receives Firebase instance-ID token refreshes and keeps the newest token in a public static
 * field for other code to read; the field stays null until a refresh arrives in this process.
 */
package com.prineno.prineno.Connection;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class PushNotificationFirebase extends FirebaseInstanceIdService {

    private final String TAG = "PushNotificatFirebase";
    public static String token;


    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        token = refreshedToken;
    }

}
