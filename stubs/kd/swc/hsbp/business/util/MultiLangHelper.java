/*
 * Stand-in for the platform's multi-language delimiters (Chinese only).
 */
package kd.swc.hsbp.business.util;

public final class MultiLangHelper {

    private MultiLangHelper() {
    }

    public static String getMultiLangCommaDelimiter() {
        return "，";
    }

    public static String getMultiLangSlightDelimiter() {
        return "、";
    }
}
