package com.google.android.gms.common.api;

/**
 * Stand-in for the callback of a Google Play services call (Google sign-in can't be had here).
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
