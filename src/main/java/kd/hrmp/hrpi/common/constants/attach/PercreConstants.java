/*
 * Holds personal-credential constants; the ID-card type is a boxed Long id, compared with equals.
 */
package kd.hrmp.hrpi.common.constants.attach;

/**
 * description：个人证件常量
 */
public final class PercreConstants {

    /**
     * 证件类型：中国居民身份证
     */
    public static final Long CREDENTIALSTYPE_ID_CHINESE = 1010L;

    private PercreConstants() {
    }
}
