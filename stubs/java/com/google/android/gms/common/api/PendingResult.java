package com.google.android.gms.common.api;

/**
 * Stand-in for the result of a Google Play services call (Google sign-in can't be had here): it
 * hands its result to the callback as soon as one is set.
 */
public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(mResult);
    }
}
