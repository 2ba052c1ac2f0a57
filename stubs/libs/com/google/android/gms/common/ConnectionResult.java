package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult; no connection is ever made, so none is reported.
 */
public final class ConnectionResult {

    private ConnectionResult() {
    }
}
