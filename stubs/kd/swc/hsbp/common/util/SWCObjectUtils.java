/*
 * Stand-in for the platform's object utility (the members the project calls).
 */
package kd.swc.hsbp.common.util;

import java.util.Collection;

public final class SWCObjectUtils {

    private SWCObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value == null;
    }
}
