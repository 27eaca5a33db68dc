/*
 * Checks that every record has an employee and, when that employee carries a non-zero assignment,
 * loads the assignment and requires it to exist and point back to the same employee. Failures are
 * fatal errors. A missing employee ends the checks for that record. An employee without an
 * assignment property, or with assignment id zero, passes.
 */
package kd.hrmp.hrpi.opplugin.web.validator.attach;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hrmp.hrpi.business.domain.assigment.service.IAssignmentDomainService;

/**
 * Description 校验（员工不为空，员工的组织分配是否存在，分配和员工是否匹配）
 *
 */
public final class EmployeeSameAssignmentValidator extends AbstractValidator {
    private static final Log LOGGER = LogFactory.getLog(EmployeeSameAssignmentValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("employee");
        return fields;
    }

    /**
     * 校验员工的组织分配是否存在，且其所属员工是否为该员工
     */
    @Override
    public void validate() {
        LOGGER.info("EmployeeSameAssignmentValidator start...");
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        if (ObjectUtils.isEmpty(extendedDataEntities)) {
            return;
        }
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // 校验员工是否为空
            if (dataEntity.getDynamicObject("employee") == null) {
                addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("员工不能为空。",
                		"EmployeeSameAssignmentValidator_1", "hrmp-hrpi-opplugin"));
                continue;
            }
            // 校验组织分配是否存在且分配和员工是否匹配
            if (dataEntity.getDynamicObject("employee").containsProperty("assignment")) {
                long assignmentId = dataEntity.getDynamicObject("employee").getLong("assignment.id");
                // Zero means no assignment is set, so no load is made and no error is raised.
                if (assignmentId != 0) {
                	DynamicObject assignment = IAssignmentDomainService.getInstance().load(assignmentId);
                    // Example: the record's employee id is 5 and the loaded assignment's employee
                    // id is 7, so the third condition is true and a fatal error is added. A null
                    // assignment, or one with no employee, fails the same way.
                    if (assignment == null ||
                            assignment.getDynamicObject("employee")==null ||
                            assignment.getLong("employee.id") != dataEntity.getLong("employee.id")) {
                        addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("当前员工下不存在该组织分配。",
                        		"EmployeeSameAssignmentValidator_2", "hrmp-hrpi-opplugin"));
                    }
                }

            }
        }
    }

}
