package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builders: a screen view hit is an empty parameter map.
 */
public class HitBuilders {

    public static class AppViewBuilder {
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
