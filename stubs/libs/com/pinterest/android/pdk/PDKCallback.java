package com.pinterest.android.pdk;

/**
 * Stand-in for Pinterest's PDK callback: told when a call succeeds.
 */
public class PDKCallback {

    public void onSuccess(PDKResponse response) {
    }
}
