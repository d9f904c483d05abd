/*
 * Stand-in for the platform's text resources: there are no other locales, so a text is returned as written,
 * with its placeholders filled when arguments are given ({0} through MessageFormat, else %s through String.format).
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String projectId, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.contains("{") ? MessageFormat.format(text, args) : String.format(text, args);
    }
}
