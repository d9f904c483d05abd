/*
 * Stand-in for the platform's field date formatting: every date field is shown as yyyy-MM-dd.
 */
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.swc.hsbp.common.util.SWCDateTimeUtils;

public final class HRInteDateTimeUtil {

    private HRInteDateTimeUtil() {
    }

    public static String formatDate(String entityNumber, String fieldKey, Date date) {
        return SWCDateTimeUtils.format(date, "yyyy-MM-dd");
    }
}
