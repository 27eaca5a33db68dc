/*
 * Delete validator for hrpi_employeetaxcn rows that checks what each employee and tax unit pair
 * keeps after the batch is removed. validateDelete loads all surviving rows of the affected pairs
 * in one query, grouped by key and ordered by start date. validateFirstSegmentTaxStatus rejects a
 * delete when the earliest surviving row has status 0. When assignments are unique, it also
 * collects deleted stopped rows whose group still has a status 1 row. validateStopDeleteOverlap
 * then queries those assignments once and reports date ranges that would overlap.
 */
package kd.hrmp.hrpi.opplugin.web.employee.validator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.domain.model.timeline.TimelineHandlerResult;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hrpi.business.application.service.IEmployeeTaxCNApplicationService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeTaxCNDomainService;
import kd.sdk.hr.hbp.business.helper.timeline.TimelineServiceHelper;

/**
 * 中国个税信息删除校验器
 *
 * <p>按 (employee, taxunit) 一次性查询排除本次删除数据后的剩余数据（按 startdate 升序），
 * 再基于剩余首段做"首段个税状态不能为停止"的校验；分配唯一时，对删除停止数据后剩余存在非停止数据的情况，
 * 按分配批量校验日期时间线重叠。
 */
public class EmployeeTaxCNDeleteValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // A null or empty batch returns before the assignment-uniqueness setting is read.
        if (dataEntities == null ||  dataEntities.length == 0) {
            return;
        }
        boolean isAssignmentUnique = IEmployeeTaxCNApplicationService.getInstance().isAssignmentUnique();
        validateDelete(dataEntities, isAssignmentUnique);
    }

    private void validateDelete(ExtendedDataEntity[] dataEntities, boolean isAssignmentUnique) {
        // Every id joins the exclusion set, but a row whose employee or tax unit id is 0 adds
        // nothing to the filters and is never checked later.
        Set<Long> toDeleteIds = new HashSet<>(dataEntities.length);
        Set<Long> employeeIds = new HashSet<>(dataEntities.length);
        Set<Long> taxUnitIds = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity extEntity : dataEntities) {
            DynamicObject data = extEntity.getDataEntity();
            toDeleteIds.add(data.getLong("id"));
            long employeeId = data.getLong("employee.id");
            long taxUnitId = data.getLong("taxunit.id");
            if (employeeId == 0L || taxUnitId == 0L) {
                continue;
            }
            employeeIds.add(employeeId);
            taxUnitIds.add(taxUnitId);
        }

        Map<String, List<DynamicObject>> remainingByGroup = new HashMap<>(employeeIds.size());
        if (!CollectionUtils.isEmpty(employeeIds) && !CollectionUtils.isEmpty(taxUnitIds)) {
            // The employee and tax unit filters match independently, so the result can include
            // pairs no deleted row belongs to; those groups are built but never looked up.
            QFilter employeeFilter = new QFilter("employee", "in", employeeIds);
            QFilter taxUnitFilter = new QFilter("taxunit", "in", taxUnitIds);
            QFilter excludeFilter = new QFilter("id", "not in", toDeleteIds);
            String selectFields = "id,employee.id,taxunit.id,taxunit.name,startdate,enddate,taxstatus";
            // Ascending startdate order makes index 0 of each group the first segment left after
            // deletion.
            List<DynamicObject> remainingList = IEmployeeTaxCNDomainService.getInstance().queryOriginalList(selectFields,
                    new QFilter[]{employeeFilter, taxUnitFilter, excludeFilter}, "startdate asc");
            for (DynamicObject dy : remainingList) {
                // Employee 101 and tax unit 7 give key 101_7, the same key built for each deleted
                // row.
                String groupKey = dy.getLong("employee.id") + "_" + dy.getLong("taxunit.id");
                remainingByGroup.computeIfAbsent(groupKey, k -> new ArrayList<>()).add(dy);
            }
        }

        Set<Long> assignmentIds = new HashSet<>();
        // 删除停止数据后需要进行重叠校验的数据
        List<ExtendedDataEntity> stopNeedCheckList = validateFirstSegmentTaxStatus(dataEntities, isAssignmentUnique, remainingByGroup, assignmentIds);
        if (!CollectionUtils.isEmpty(stopNeedCheckList)) {
            // 按分配批量校验日期时间线重叠
            validateStopDeleteOverlap(stopNeedCheckList, assignmentIds, toDeleteIds);
        }

    }

    /**
     * 基于删除后剩余首段做个税状态校验，并收集需要重叠校验的停止数据。
     *
     * @return 需要进一步做时间线重叠校验的停止数据实体
     */
    List<ExtendedDataEntity> validateFirstSegmentTaxStatus(ExtendedDataEntity[] dataEntities, boolean isAssignmentUnique,
                                                                   Map<String, List<DynamicObject>> remainingByGroup, Set<Long> assignmentIds) {
        List<ExtendedDataEntity> stopNeedCheckList = new ArrayList<>();
        for (ExtendedDataEntity extEntity : dataEntities) {
            DynamicObject data = extEntity.getDataEntity();
            long employeeId = data.getLong("employee.id");
            long taxUnitId = data.getLong("taxunit.id");
            if (employeeId == 0L || taxUnitId == 0L) {
                continue;
            }
            String groupKey = employeeId + "_" + taxUnitId;
            List<DynamicObject> remainingInGroup = remainingByGroup.getOrDefault(groupKey, new ArrayList<>(0));
            // A group with nothing left, because the batch deletes all its rows, needs no check.
            if (CollectionUtils.isEmpty(remainingInGroup)) {
                //本次删除数据无未删除剩余数据，无需校验
                continue;
            }
            // 取剩余首段
            DynamicObject newFirst = remainingInGroup.get(0);
            // 删除当前行后剩余首段个税状态为停止, 不允许删除
            if ("0".equals(newFirst.getString("taxstatus"))) {
                // Example: a pair has a 2020 row with status 1 and a 2021 row with status 0.
                // Deleting the 2020 row leaves the 2021 row first with status 0, and because it is
                // the only remaining row, the single-row message is chosen.
                String msg;
                if (remainingInGroup.size() == 1) {
                    msg = ResManager.loadKDString("不允许删除，请确保删除当前数据后员工唯一的个税信息个税状态不为“停止”。",
                            "EmployeeTaxCNDeleteValidator_0", "hrmp-hrpi-opplugin", new Object[0]);
                } else {
                    msg = ResManager.loadKDString("不允许删除，请确保删除当前数据后员工第一段个税信息的个税状态不为“停止”。",
                            "EmployeeTaxCNDeleteValidator_1", "hrmp-hrpi-opplugin", new Object[0]);
                }
                addFatalErrorMessage(extEntity, msg);
                // A row rejected here is not also put into the overlap check.
                continue;
            }
            // 分配唯一时，判断当前是否是停止数据，是否存在剩余数据有非停止数据
            if (isAssignmentUnique && "0".equals(data.getString("taxstatus"))) {
                // The overlap check applies only when assignments are unique and the deleted row
                // itself has status 0; rows without an assignment are skipped.
                long assignmentId = data.getLong("assignment.id");
                if (assignmentId == 0L) {
                    continue;
                }
                // 剩余数据有非停止数据，需要校验
                boolean hasRemainingNormal = false;
                // The scan stops at the first surviving row with status 1. Without one, the
                // stopped row is not collected.
                for (DynamicObject remaining : remainingInGroup) {
                    if ("1".equals(remaining.getString("taxstatus"))) {
                        hasRemainingNormal = true;
                        break;
                    }
                }
                if (!hasRemainingNormal) {
                    continue;
                }
                stopNeedCheckList.add(extEntity);
                // assignmentIds is the caller's set, filled here so the overlap step can query all
                // collected assignments in one call.
                assignmentIds.add(assignmentId);
            }
        }
        return stopNeedCheckList;
    }



    /**
     * 按 assignmentIds 一次批量查询后，逐条校验删除停止数据后的时间线重叠。
     */
    private void validateStopDeleteOverlap(List<ExtendedDataEntity> stopNeedCheckList,
                                           Set<Long> assignmentIds,
                                           Set<Long> toDeleteIds) {
        // One query returns existing rows grouped by assignment id, leaving out the ids being
        // deleted.
        Map<Long, List<DynamicObject>> normalDataByAssignment =
                IEmployeeTaxCNApplicationService.getInstance().queryExistEmployeeTaxCNByAssigmentId(assignmentIds, toDeleteIds);
        for (ExtendedDataEntity extEntity : stopNeedCheckList) {
            DynamicObject data = extEntity.getDataEntity();
            long id = data.getLong("id");
            String assignmentNumber = data.getString("assignment.number");
            // The timeline service returns the rows that deleting this one id would create or
            // modify, and each batch row is asked about separately.
            HrApiResponse<TimelineHandlerResult> response = TimelineServiceHelper
                    .deleteTimespansGetChangeInfo("hrpi_employeetaxcn", Collections.singletonList(id), true);
            // A failed response or an empty change list adds no message for that row.
            if (!response.isSuccess()) {
                continue;
            }
            List<DynamicObject> modifiedDataList = response.getData().getNewOrModifyDataList();
            if (CollectionUtils.isEmpty(modifiedDataList)) {
                continue;
            }
            // LinkedHashSet drops repeated ranges and keeps first-seen order, so two changed rows
            // hitting the same 2022-01-01~2022-12-31 row list it once.
            Set<String> overlapDateStrSet = new LinkedHashSet<>();
            for (DynamicObject modified : modifiedDataList) {
                // checkAssigmentUnique returns existing rows that conflict with the changed row,
                // and their start and end dates become yyyy-MM-dd ranges.
                List<DynamicObject> conflictList = EmployeeTaxCNValidatorHelper.checkAssigmentUnique(modified, normalDataByAssignment);
                for (DynamicObject conflict : conflictList) {
                    Date conflictStart = conflict.getDate("startdate");
                    Date conflictEnd = conflict.getDate("enddate");
                    String startStr = DateUtils.formatDate(conflictStart, "yyyy-MM-dd");
                    String endStr = DateUtils.formatDate(conflictEnd, "yyyy-MM-dd");
                    overlapDateStrSet.add(startStr + "~" + endStr);
                }
            }
            if (overlapDateStrSet.isEmpty()) {
                continue;
            }

            StringBuilder overlapDateBuilder = new StringBuilder();
            // Ranges are joined with the ideographic comma U+3001, for example
            // 2021-01-01~2021-06-30、2022-01-01~2022-03-31. The result fills placeholder {1}, and
            // the assignment number fills {0}.
            for (String dateStr : overlapDateStrSet) {
                if (overlapDateBuilder.length() > 0) {
                    overlapDateBuilder.append('\u3001');
                }
                overlapDateBuilder.append(dateStr);
            }
            String msg = MessageFormat.format(ResManager.loadKDString("删除个税状态为“停止”的数据，将导致员工组织分配号“{0}”在{1}时间范围内在多个纳税单位创建重复的个税信息，请检查数据或联系管理员。",
                    "EmployeeTaxCNDeleteValidator_2", "hrmp-hrpi-opplugin"), assignmentNumber, overlapDateBuilder.toString());
            addFatalErrorMessage(extEntity, msg);
        }
    }
}
