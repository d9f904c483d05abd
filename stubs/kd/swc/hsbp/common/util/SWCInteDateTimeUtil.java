/*
 * Stand-in for the platform's field date formatting: every date field is shown as yyyy-MM-dd.
 */
package kd.swc.hsbp.common.util;

import java.util.Date;

public final class SWCInteDateTimeUtil {

    private SWCInteDateTimeUtil() {
    }

    public static String formatDate(String entityNumber, String fieldKey, Date date) {
        return SWCDateTimeUtils.format(date, "yyyy-MM-dd");
    }
}
