/*
 * Carries one immutable setting of an employee info group; callers must treat a null Boolean as
 * unset.
 */
package kd.hrmp.hrpi.common.constants.dto;

/**
 * description：员工信息组配置
 */
public class EmployeeModelConfigDTO {

    /**
     * 是否单记录模式，可能未设置
     */
    private final Boolean singleRow;

    public EmployeeModelConfigDTO(Boolean singleRow) {
        this.singleRow = singleRow;
    }

    public Boolean getSingleRow() {
        return singleRow;
    }
}
