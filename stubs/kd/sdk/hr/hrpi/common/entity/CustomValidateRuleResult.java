/*
 * Stand-in for the host platform (not the real one): the answer of a custom delete check, its
 * errors by entity.
 */
package kd.sdk.hr.hrpi.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a success flag (false until set), a message and four error lists; the lists start empty
 * and have no setters, so callers fill them through their getters.
 */
public class CustomValidateRuleResult {

    private boolean success;

    private String message;

    private final List<CustomValidateErrorResult> employeeErrorInfoList = new ArrayList<>();

    private final List<CustomValidateErrorResult> assignmentErrorInfoList = new ArrayList<>();

    private final List<CustomValidateErrorResult> empPosOrgRelErrorInfoList = new ArrayList<>();

    private final List<CustomValidateErrorResult> appointRemoveRelErrorInfoList = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<CustomValidateErrorResult> getEmployeeErrorInfoList() {
        return employeeErrorInfoList;
    }

    public List<CustomValidateErrorResult> getAssignmentErrorInfoList() {
        return assignmentErrorInfoList;
    }

    public List<CustomValidateErrorResult> getEmpPosOrgRelErrorInfoList() {
        return empPosOrgRelErrorInfoList;
    }

    public List<CustomValidateErrorResult> getAppointRemoveRelErrorInfoList() {
        return appointRemoveRelErrorInfoList;
    }
}
