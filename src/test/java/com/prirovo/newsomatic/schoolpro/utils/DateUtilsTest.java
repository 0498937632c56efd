/*
 * Checks that the server's "yyyy-MM-dd HH:mm:ss" time text is parsed into epoch milliseconds and
 * formatted for display, and that missing or unreadable text gives 0.
 */
package com.prirovo.newsomatic.schoolpro.utils;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class DateUtilsTest {

    @Test
    public void parsesTheServerTimeAndFormatsItForDisplay() {
        long millis = DateUtils.parseEditionDate("2017-08-17 06:30:00");
        // The result is read back in the default calendar and time zone; year, month, day and
        // minute are checked, but the hour is not.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        assertEquals(2017, c.get(Calendar.YEAR));
        assertEquals(Calendar.AUGUST, c.get(Calendar.MONTH));
        assertEquals(17, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(30, c.get(Calendar.MINUTE));
        assertEquals("Aug 17, 2017", DateUtils.formatEditionDate(millis));
    }

    @Test
    public void anUnreadableTimeGivesZero() {
        assertEquals(0L, DateUtils.parseEditionDate(null));
        assertEquals(0L, DateUtils.parseEditionDate("yesterday"));
    }
}
