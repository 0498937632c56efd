package com.prirovo.newsomatic.schoolpro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The server writes edition and article times as "yyyy-MM-dd HH:mm:ss"; the app stores them as
 * milliseconds and compares them to tell a changed edition.
 */
public class DateUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DISPLAY_FORMAT = "MMM d, yyyy";

    /**
     * Returns 0 for a missing or unreadable time, so such an edition never looks changed.
     */
    public static long parseEditionDate(String timestamp) {
        if (timestamp == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(timestamp.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * E.g. "Aug 17, 2017".
     */
    public static String formatEditionDate(long millis) {
        return new SimpleDateFormat(DISPLAY_FORMAT, Locale.US).format(new Date(millis));
    }
}
