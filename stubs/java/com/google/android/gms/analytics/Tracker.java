package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for the analytics tracker: drops every screen name and hit.
 */
public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
