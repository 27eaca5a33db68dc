/*
 * Requires every employee touched by the batch to keep at least one primary assignment once the
 * batch is applied, and asks for confirmation when a record becomes primary. The stored
 * assignments of all batch employees are loaded in one query and their primary ids are grouped per
 * employee. The batch's own isprimary values then overwrite that stored state, and each record is
 * judged against the merged sets. Both maps are keyed by ids read as strings.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.assigment.service.IAssignmentDomainService;

/**
 * <p>Description 员工必须有一条主组织分配数据
 *
 */
public final class PrimaryMustAssignmentValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 分配信息关联的所有员工id集合
        Set<Long> employeeIds = Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getDataEntity).map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());

        // 批量获取分配数据
        DynamicObject[] dbAssignmentDys = IAssignmentDomainService.getInstance().queryOriginalArray("id,employee.id,isprimary", new QFilter[]{new QFilter("employee", "in", employeeIds)});

        // Maps each employee id to the ids of its assignments that are primary after merging; an
        // employee with no primary still gets an empty set.
        Map<String,Set<String>> employeeExistPrimaryMap = Maps.newHashMapWithExpectedSize(employeeIds.size());

        // Maps each stored assignment id to its stored isprimary value; a record whose id is
        // absent here is treated as not yet saved.
        Map<String,Boolean> dbPrimaryMap = Maps.newHashMapWithExpectedSize(dbAssignmentDys.length);
        for (DynamicObject dbAssignmentDy : dbAssignmentDys) {
            boolean isPrimary = dbAssignmentDy.getBoolean("isprimary");
            String assignmentId = dbAssignmentDy.getString("id");
            dbPrimaryMap.put(assignmentId,isPrimary);
            String employeeId = dbAssignmentDy.getString("employee.id");

            // The set is created even when none of the employee's stored assignments is primary,
            // so such an employee is caught later by the empty-set check.
            Set<String> assignmentIdSet = employeeExistPrimaryMap.computeIfAbsent(employeeId, k -> new HashSet<>(16));
            if (isPrimary) {
               assignmentIdSet.add(dbAssignmentDy.getString("id"));
            }
        }

        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String employeeId = dataEntity.getString("employee.id");
            Set<String> assignmentIdSet = employeeExistPrimaryMap.computeIfAbsent(employeeId, k -> new HashSet<>(16));
            String assignmentId = dataEntity.getString("id");
            boolean isPrimary = dataEntity.getBoolean("isprimary");
            if (isPrimary) {
                assignmentIdSet.add(assignmentId);
            }

            // 该条分配非主组织分配，若之前记为主组织分配则移除
            if (!isPrimary) {
                // Removal handles a stored primary that is edited to non-primary in this batch.
                // Example: stored primary A edited to non-primary, with no other primary, leaves
                // an empty set and fails below.
                assignmentIdSet.remove(assignmentId);
            }
        }

        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String employeeId = dataEntity.getString("employee.id");
            String assignmentId = dataEntity.getString("id");

            Set<String> assignmentIdSet = employeeExistPrimaryMap.get(employeeId);
            // The merge loop creates an entry for every batch employee, so an empty set is the
            // real test. It raises a fatal error on every record of that employee.
            if (assignmentIdSet == null || assignmentIdSet.isEmpty()) {
                this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("\u5f53\u524d\u5458\u5de5\uff0c\u81f3\u5c11\u5b58\u5728\u4e00\u6761\u201c\u662f\u5426\u4e3b\u7ec4\u7ec7\u5206\u914d=\u662f\u201d\u7684\u8bb0\u5f55\u3002",
                    "StartDateEntryDateValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
            } else {
                // 新增或改为主组织分配时提示确认
                boolean isCurrentPrimary = dataEntity.getBoolean("isprimary");
                boolean isNew = !dbPrimaryMap.containsKey(assignmentId);

                // A new primary warns only when another primary also remains. Stored primary A
                // plus new primary B gives {A, B} and warns on B; a first primary for an employee
                // with none gives a one-element set and no warning.
                boolean isNewWarning = isCurrentPrimary && isNew && (assignmentIdSet.size() > 1);
                // Because isNew is false, dbPrimaryMap holds this id and get returns its stored
                // value; a stored non-primary now marked primary warns.
                boolean isModifyWarning = isCurrentPrimary && !isNew && !dbPrimaryMap.get(assignmentId);

                if (isNewWarning||isModifyWarning){
                    String tips = ResManager.loadKDString("\u5f53\u524d\u7ec4\u7ec7\u5206\u914d\u5c06\u8bbe\u7f6e\u4e3a\u4e3b\u7ec4\u7ec7\u5206\u914d\uff0c\u8bf7\u786e\u8ba4\u3002",
                            "StartDateEntryDateValidator_1",
                            "hrmp-hrpi-opplugin", new Object[0]);
                    this.addWarningMessage(extendedDataEntity, tips);
                }
            }
        }
    }

}
