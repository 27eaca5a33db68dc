/*
 * Stand-in for the host platform (not the real one): the context of the current request; the
 * runner works as user 1, in one request traced as "caserunner".
 */
package kd.bos.context;

public final class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private RequestContext() {
    }

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return 1L;
    }

    public String getTraceId() {
        return "caserunner";
    }
}
