/*
 * Returns an exception's full stack trace as text through commons-lang3. The library class is
 * named by its full path because it has the same simple name as this class.
 */
package kd.hrmp.hrpi.common.util;

/**
 * description：异常工具
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * 异常的完整堆栈文本
     */
    public static String getStackTraceString(Exception e) {
        return org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e);
    }
}
