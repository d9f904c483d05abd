/*
 * Stand-in for the platform's string utility (the members the project calls).
 */
package kd.bos.dataentity.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
