/*
 * Makes sure each record's assignment belongs to its employee, filling the assignment in when it
 * is missing. A record that already has an assignment is rejected when that assignment's
 * employee.id differs from its own. A record without one is matched by querying all assignments of
 * its employee. None gives a fatal error, exactly one is written into the assignment field, and
 * several ask for the assignment to be entered. One query runs per record lacking an assignment.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.assigment.service.IAssignmentDomainService;

/**
 * 检查 “组织分配号” 属性，如果缺失，尝试按员工匹配，成功则设置字段，失败则提示错误。
 */
public final class AssignmentSameEmployeeValidator extends AbstractValidator {

    private static final Log LOGGER = LogFactory.getLog(AssignmentSameEmployeeValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("assignment");
        fields.add("employee");
        return fields;
    }

    @Override
    public void validate() {
        LOGGER.info("AssignmentSameEmployeeValidator start...");
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // An empty batch returns before any query.
        if (ObjectUtils.isEmpty(extendedDataEntities)) {
            return;
        }

        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // 如果组织分配号存在, 校验 员工是否相等
            if (dataEntity.getDynamicObject("assignment") != null) {
                // Example: a record of employee 5 holding an assignment of employee 6 is fatal;
                // employee 5 on both passes unchanged.
                if (dataEntity.getLong("employee.id") != dataEntity.getDynamicObject("assignment").getLong("employee.id")) {
                    super.addFatalErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("该员工下未匹配到“组织分配号”。",
                                    "AssignmentSameEmployeeValidator_1", "hrmp-hrpi-opplugin"));
                    continue;
                }
            } else {
                // 如果组织分配号缺失, 根据员工id查询组织分配
                DynamicObject[] assignments = IAssignmentDomainService.getInstance().loadDynamicObjectArray(
                        new QFilter[]{new QFilter("employee.id", "=",
                                dataEntity.getLong("employee.id"))});
                if (ObjectUtils.isEmpty(assignments)) {
                    super.addFatalErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("该员工下未匹配到“组织分配号”。",
                                    "AssignmentSameEmployeeValidator_1", "hrmp-hrpi-opplugin"));
                    continue;
                }
                if (assignments.length == 1) {
                    // 如果匹配, 设置匹配到的组织分配到组织分配字段中
                    dataEntity.set("assignment", assignments[0]);
                } else {
                    // 匹配到多条组织分配时, 提示填写组织分配号
                    super.addFatalErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("请填写“组织分配号”。",
                                    "AssignmentSameEmployeeValidator_2", "hrmp-hrpi-opplugin"));
                }
            }
        }
    }
}
