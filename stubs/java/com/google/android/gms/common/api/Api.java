package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API that a GoogleApiClient is built with (Google sign-in
 * can't be had here).
 */
public class Api {
}
