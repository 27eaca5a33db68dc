/*
 * Maps the business status to its stored string code; BUSINESS_EFF is stored as "1".
 */
package kd.hrmp.hrpi.common.enums;

/**
 * description：业务状态
 */
public enum BusinessStatusEnum {

    /**
     * 生效中
     */
    BUSINESS_EFF("1");

    private final String code;

    BusinessStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
