package com.solviria.adisales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solviria.adisales.utils.AppGlobal;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The date helpers the agenda, the schedule, the alarms and rating rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppGlobalTest {

    private static final String RAW = "yyyy-MM-dd'T'HH:mm:s";

    @Test
    public void dateTextsConvertOrderAndFailSafely() {
        // A raw server date shows as a 12-hour time and its day.
        assertEquals("02:05 PM", AppGlobal.formatDate(RAW, "hh:mm a", "2019-03-05T14:05:00"));
        assertEquals("2019-03-05", AppGlobal.formatDate(RAW, "yyyy-MM-dd", "2019-03-05T14:05:00"));
        // 12-hour texts do not sort by time ("02:05 PM" < "09:30 AM"); their 24-hour forms, the
        // sessions' sort keys, do.
        assertTrue(AppGlobal.formatDate("hh:mm a", "HH:mm", "02:05 PM")
                .compareTo(AppGlobal.formatDate("hh:mm a", "HH:mm", "09:30 AM")) > 0);
        assertEquals("00:15", AppGlobal.formatDate("hh:mm a", "HH:mm", "12:15 AM"));
        assertEquals("12:15", AppGlobal.formatDate("hh:mm a", "HH:mm", "12:15 PM"));
        // Milliseconds in the device's time zone, for the session end alarms.
        assertEquals(new GregorianCalendar(2019, 2, 5, 14, 5).getTimeInMillis(),
                (long) AppGlobal.getMillis("2019-03-05T14:05:00"));
        // Passed or not, from a day and a 12-hour time, as rating checks a session's end.
        assertTrue(AppGlobal.checkIfDateIsPassed("2019-03-05 02:05 PM"));
        assertFalse(AppGlobal.checkIfDateIsPassed("2999-03-05 02:05 PM"));
        // Unparseable input: an empty text, 0 ms, never passed.
        assertEquals("", AppGlobal.formatDate(RAW, "hh:mm a", null));
        assertEquals("", AppGlobal.formatDate(RAW, "hh:mm a", "tomorrow"));
        assertEquals(0L, (long) AppGlobal.getMillis("2019-03-05"));
        assertFalse(AppGlobal.checkIfDateIsPassed("2019-03-05 14:05"));
    }
}
