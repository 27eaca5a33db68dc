/*
 * Stand-in for the host platform (not the real one).
 */
package kd.bos.config.client.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
