/*
 * Stand-in for the host platform (not the real one): resource texts are the given default texts,
 * formatted with the arguments when there are any.
 */
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
