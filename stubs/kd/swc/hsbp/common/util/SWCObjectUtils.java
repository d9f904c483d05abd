/*
 * Stand-in for the platform's object utility (the members the project calls).
 */
package kd.swc.hsbp.common.util;

import java.util.Collection;
import java.util.Map;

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
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).length == 0;
        }
        return value == null;
    }
}
