package com.prineno.prineno.Utilities;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Grant state of the permissions, as the screens last read it, and the location request.
 */
public class PermissionHelper {
    public static boolean hasPermissionWrite;
    public static boolean hasPermissionRead;
    public static boolean cameraPermission;
    public static boolean hasLocationPermission;

    /**
     * Asks through the activity, so the result reaches its onRequestPermissionsResult under 2222.
     */
    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.REQUEST_LOCATION);
    }
}
