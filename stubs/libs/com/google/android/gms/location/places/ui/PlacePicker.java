package com.google.android.gms.location.places.ui;

/**
 * Stand-in for Play services' PlacePicker; the app builds an IntentBuilder but opens its own
 * activity instead.
 */
public class PlacePicker {

    public static class IntentBuilder {

        public IntentBuilder() {
        }
    }
}
