package com.google.android.gms.common.api;

/**
 * Stand-in for the status of a Google Play services call (Google sign-in can't be had here).
 */
public class Status {
}
