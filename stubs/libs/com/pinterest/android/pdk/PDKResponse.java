package com.pinterest.android.pdk;

/**
 * Stand-in for Pinterest's PDK response; the app reads nothing of it.
 */
public class PDKResponse {
}
