/*
 * Stand-in for the platform's string utility (the members the project calls).
 */
package kd.swc.hsbp.common.util;

public final class SWCStringUtils {

    private SWCStringUtils() {
    }

    public static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
