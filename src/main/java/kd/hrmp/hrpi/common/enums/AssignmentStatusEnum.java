/*
 * Maps the organisation-assignment status to the string code stored for it; EFFECT is stored as
 * "1".
 */
package kd.hrmp.hrpi.common.enums;

/**
 * description：组织分配状态
 */
public enum AssignmentStatusEnum {

    /**
     * 生效
     */
    EFFECT("1");

    private final String value;

    AssignmentStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
