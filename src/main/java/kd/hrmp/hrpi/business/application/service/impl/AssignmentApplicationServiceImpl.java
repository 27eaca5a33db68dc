/*
 * Implements the assignment service over hrpi_assignment. Two id-to-date queries drop rows that
 * have no date. A validate-only save checks the assignment management rows of given assignments
 * against the unsaved assignment objects passed in.
 */
package kd.hrmp.hrpi.business.application.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.application.service.IAssignmentApplicationService;
import kd.hrmp.hrpi.business.domain.assigment.service.IAssignmentMagDomainService;

/**
 * description：组织分配应用服务实现
 */
public class AssignmentApplicationServiceImpl implements IAssignmentApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_assignment");

    @Override
    public Map<Long, Date> queryStartDateById(Set<Long> ids) {
        // Null dates are filtered out first because Collectors.toMap rejects null values with a
        // NullPointerException.
        return Arrays.stream(helper.queryOriginalArray("id,startdate", new QFilter("id", "in", ids).toArray()))
                .filter(dy -> dy.getDate("startdate") != null)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getDate("startdate")));
    }

    @Override
    public Map<Long, Date> getTerminationDate(Set<Long> assignmentIds) {
        // Same pattern as the start-date query, so an assignment with no termination date is
        // simply absent.
        return Arrays.stream(helper.queryOriginalArray("id,terminationdate", new QFilter[]{new QFilter("id", "in", assignmentIds)}))
                .filter(dy -> dy.getDate("terminationdate") != null)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getDate("terminationdate")));
    }

    @Override
    public Map<String, Object> localInvokeOperationValidate(DynamicObject[] assignments) {
        // When two passed objects share an id, the first one is kept.
        Map<Long, DynamicObject> assignmentMap = Arrays.stream(assignments)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v1));
        // loadDynamicObjectArray returns full objects, which the save operation below receives as
        // they are.
        DynamicObject[] assignmentMgDys = IAssignmentMagDomainService.getInstance().loadDynamicObjectArray(
                new QFilter[]{new QFilter("assignment", "in", assignmentMap.keySet())});
        // 组织分配管理数据引用本次保存的组织分配
        for (DynamicObject assignmentMgDy : assignmentMgDys) {
            // Replacing the reference makes the validation see the in-memory assignment values
            // rather than the stored ones.
            assignmentMgDy.set("assignment", assignmentMap.get(assignmentMgDy.getLong("assignment.id")));
        }
        OperateOption option = OperateOption.create();
        // The onlyvalidate variable set to true is the only option set, and it is what turns this
        // save into a check.
        option.setVariableValue("onlyvalidate", Boolean.TRUE.toString());
        Map<String, Object> retMap = new HashMap<>(3);
        retMap.put("result", new OperationServiceImpl().localInvokeOperation("save", assignmentMgDys, option));
        // Grouping reads assignment.id after the reassignment above, so the keys are the ids of
        // the passed assignments.
        retMap.put("assignment_mg_rel", Arrays.stream(assignmentMgDys).collect(Collectors.groupingBy(dy -> dy.getLong("assignment.id"))));
        retMap.put("assignmentmg_data", Arrays.asList(assignmentMgDys));
        return retMap;
    }
}
