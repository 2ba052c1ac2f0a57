package com.pinterest.android.pdk;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for Pinterest's PDK client (not served here). login opens nothing; it keeps the
 * callback until a test finishes the sign-in with completeLogin(accessToken) (stand-in only), as
 * Pinterest would after its own login page. The other calls have nothing to do.
 */
public class PDKClient {

    public static final String PDKCLIENT_PERMISSION_READ_PUBLIC = "read_public";

    private static PDKClient instance;
    private String accessToken;
    private PDKCallback authCallback;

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

    public void login(Context context, List<String> permissions, PDKCallback callback) {
        authCallback = callback;
    }

    public static void completeLogin(String accessToken) {
        getInstance().accessToken = accessToken;
        getInstance().authCallback.onSuccess(new PDKResponse());
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void onOauthResponse(int requestCode, int resultCode, Intent data) {
    }

    public void logout() {
        accessToken = null;
    }
}
