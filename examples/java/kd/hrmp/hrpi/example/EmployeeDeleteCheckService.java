/*
 * Checks a batch of employees before deletion. It queries hrpi_empentrel for the given employee
 * ids, keeping only rows that are both hired and current, and adds one blocking error per matching
 * row. Each employee with a current hired relation therefore gets an error entry.
 */
package kd.hrmp.hrpi.example;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hrpi.common.entity.CustomValidateErrorResult;
import kd.sdk.hr.hrpi.common.entity.CustomValidateRuleParam;
import kd.sdk.hr.hrpi.common.entity.CustomValidateRuleResult;

/**
 * 示例：另一应用提供的员工删除校验服务，当前雇佣关系为在职的员工不允许删除
 */
public class EmployeeDeleteCheckService {

    public CustomValidateRuleResult validate(CustomValidateRuleParam param) {
        QFilter filter = new QFilter("employee", "in", param.getEmployeeIdList());
        // Both flags must hold, so former hires and non-current versions never produce an error.
        filter.and(new QFilter("ishired", "=", true)).and(new QFilter("iscurrentdata", "=", true));
        CustomValidateRuleResult result = new CustomValidateRuleResult();
        for (DynamicObject empEntRel : new HRBaseServiceHelper("hrpi_empentrel").query("employee", new QFilter[]{filter})) {
            result.getEmployeeErrorInfoList().add(new CustomValidateErrorResult(empEntRel.getLong("employee.id"),
                    List.of("在职员工不允许删除。"), ErrorLevel.Error));
        }
        // Success stays true even when errors were added, so the error list, not this flag,
        // carries the outcome.
        result.setSuccess(true);
        return result;
    }
}
