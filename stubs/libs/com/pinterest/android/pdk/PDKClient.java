package com.pinterest.android.pdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Pinterest's PDK client (not served here). The app configures it, routes activity
 * results to it and logs out of it, but never starts a Pinterest login, so there is never a session:
 * each of those calls has nothing to do.
 */
public class PDKClient {

    private static PDKClient instance;

    public static PDKClient configureInstance(Context context, String appId) {
        return getInstance();
    }

    public static PDKClient getInstance() {
        if (instance == null)
            instance = new PDKClient();
        return instance;
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public void onConnect(Context context) {
    }

    public void onOauthResponse(int requestCode, int resultCode, Intent data) {
    }

    public void logout() {
    }
}
