/*
 * Tells the custom delete validator base which external check to run, by returning a
 * CustomDeleteEntity built from three fixed strings that end with EmployeeDeleteCheckService.
 */
package kd.hrmp.hrpi.example;

import kd.hrmp.hrpi.common.entity.CustomDeleteEntity;
import kd.hrmp.hrpi.opplugin.web.validator.custom.validate.abs.AbstractCustomDeleteValidator;

/**
 * 示例：员工删除时交给另一应用的删除校验服务校验
 */
public class EmployeeCustomDeleteValidator extends AbstractCustomDeleteValidator {

    @Override
    protected CustomDeleteEntity registerServiceInfo() {
        return new CustomDeleteEntity("hr", "example", "EmployeeDeleteCheckService");
    }
}
