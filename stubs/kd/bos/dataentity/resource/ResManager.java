/*
 * Stand-in for the host platform (not the real one): resource texts are the given default texts,
 * formatted with the arguments when there are any ({0}-style texts by MessageFormat, others by
 * String.format).
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return text.contains("{0}") ? MessageFormat.format(text, args) : String.format(text, args);
    }
}
