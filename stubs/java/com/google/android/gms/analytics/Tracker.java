package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the analytics tracker: keeps the screen name and drops every hit.
 */
public class Tracker {
    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
    }
}
