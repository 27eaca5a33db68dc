/*
 * Holds shared numeric constants as boxed Long values; the private constructor prevents instances.
 */
package kd.hrmp.hrpi.common.constants;

/**
 * description：公共常量
 */
public final class CommonConstants {

    /**
     * 100，时间段已全部经过时的进度百分比
     */
    public static final Long LONG_HUNDRED = 100L;

    private CommonConstants() {
    }
}
