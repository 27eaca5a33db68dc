/*
 * Holds employment-history constants as boxed Long values, which are compared with equals.
 */
package kd.hrmp.hrpi.common.constants.attach;

/**
 * description：任职经历常量
 */
public final class EmpPosOrgRelConstants {

    /**
     * 组织分类：行政类
     */
    public static final Long ORGTYPE_1010 = 1010L;

    private EmpPosOrgRelConstants() {
    }
}
