package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (a service that can't be had here): hands out trackers that send
 * nothing. Only the members the app calls.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * The configuration resource is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
