/*
 * Stand-in for the platform's date utility (the members the project calls).
 */
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates use the default time zone; parseDate is lenient, and format returns null for a null date.
 */
public final class SWCDateTimeUtils {

    private SWCDateTimeUtils() {
    }

    public static Date getTodayDateWithoutTime() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
    }

    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The open end of a period: 2999-12-31. */
    public static Date getMaxBsled() {
        Calendar maxBsled = Calendar.getInstance();
        maxBsled.clear();
        maxBsled.set(2999, Calendar.DECEMBER, 31);
        return maxBsled.getTime();
    }
}
