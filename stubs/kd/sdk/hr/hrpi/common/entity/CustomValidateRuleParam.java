/*
 * Stand-in for the host platform (not the real one): what a custom delete check is asked about, the
 * ids of the rows to delete by entity.
 */
package kd.sdk.hr.hrpi.common.entity;

import java.util.List;

public class CustomValidateRuleParam {

    private List<Long> employeeIdList;

    private List<Long> assignmentIdList;

    private List<Long> empPosOrgRelIdList;

    private List<Long> appointRemoveRelIdList;

    public List<Long> getEmployeeIdList() {
        return employeeIdList;
    }

    public void setEmployeeIdList(List<Long> employeeIdList) {
        this.employeeIdList = employeeIdList;
    }

    public void setAssignmentIdList(List<Long> assignmentIdList) {
        this.assignmentIdList = assignmentIdList;
    }

    public void setEmpPosOrgRelIdList(List<Long> empPosOrgRelIdList) {
        this.empPosOrgRelIdList = empPosOrgRelIdList;
    }

    public void setAppointRemoveRelIdList(List<Long> appointRemoveRelIdList) {
        this.appointRemoveRelIdList = appointRemoveRelIdList;
    }
}
