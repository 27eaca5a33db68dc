/*
 * For records already in the database, rejects a departure date that falls after the entry date of
 * the same employee's next employment stage. validate() keys the batch by employment stage id.
 * nextEmpStageEntryDateMap() turns those ids into each stage's next entry date through three
 * queries. validate() then compares each departure date against that date, and new records are
 * ignored entirely.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.layering;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpEntRelDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpStageDomainService;

/**
 * @Description 离职日期 必须 早于等于 下一次人员雇佣的入职日期
 */
public final class TerminationInfoDepartDateEarlierThanNextEmpStageEntryDateValidator extends AbstractValidator {
    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("empstage");
        // empstage supplies the stage id used as the map key, and departdate is the date under
        // test.
        fieldKeySet.add("departdate");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        // 1. 收集所有雇佣ID到实体的映射
        Map<Long, ExtendedDataEntity> empStageIdToEntityMap = Arrays.stream(this.getDataEntities())
                .filter(e -> e.getDataEntity().getDataEntityState().getFromDatabase()) // 只处理已存库数据
                .collect(Collectors.toMap(
                e -> e.getDataEntity().getLong("empstage.id"),
                e -> e,
                (a, b) -> a)); // 保留第一个
        // The map holds only records read from the database. When two records share a stage id,
        // the merge keeps the first, so the later record is not checked. If nothing remains, no
        // query runs.
        if (empStageIdToEntityMap.isEmpty()) {
            return;
        }

        // 2. 批量获取下一次雇佣的入职日期
        // 封装处理好的人员雇佣ID为入参
        Map<Long, Date> nextEmpStageEntryDateMap = nextEmpStageEntryDateMap(empStageIdToEntityMap.keySet());

        // 3. 校验离职日期是否早于等于下一次人员雇佣的入职日期
        for (Map.Entry<Long, ExtendedDataEntity> entry : empStageIdToEntityMap.entrySet()) {
            Long empStageId = entry.getKey();
            ExtendedDataEntity extendedDataEntity = entry.getValue();
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            if (!dataEntity.getDataEntityState().getFromDatabase()) {
                continue; // 跳过新增数据
            }

            Date departDate = dataEntity.getDate("departdate");

            // 4. 校验
            Date nextEmpStageEntryDate = nextEmpStageEntryDateMap.get(empStageId);
            // after() is strict: with the next entry on day 40, a departure on day 40 passes and
            // one on day 45 is rejected. A missing departure date, or a stage with no next stage,
            // skips the record.
            if (departDate != null && nextEmpStageEntryDate != null && departDate.after(nextEmpStageEntryDate)) {
                addErrorMessage(
                        extendedDataEntity,
                        ResManager.loadKDString("离职日期“%1$s”应早于等于下一次雇佣的入职日期“%2$s”。",
                                "TerminationInfoDepartDateEarlierThanNextEmpStageEntryDateValidator_0", "hrmp-hrpi-opplugin",
                                HRDateTimeUtils.formatDate(departDate), HRDateTimeUtils.formatDate(nextEmpStageEntryDate)));
            }
        }
    }

    /**
     * 获取比当前雇佣信息的入职日期晚的最近一次雇佣的入职日期（下一次雇佣的入职日期）
     * key：当前雇佣ID
     * value：下一次雇佣的入职日期
     *
     * @param empStageIds 人员雇佣ID集合
     * @return 填充结果
     */
    private Map<Long, Date> nextEmpStageEntryDateMap(Set<Long> empStageIds) {
        // 查询当前实体对应数据库数据，用于获取当前雇佣信息的入职日期、实体的员工ID（供查询同员工的下一个雇佣使用）
        DynamicObject[] stageDys = IEmpStageDomainService.getInstance()
                .query("entrydate,employee.id",
                        new QFilter[]{new QFilter("id", "in", empStageIds)});
        // 当前雇佣ID → 当前雇佣入职日期（key：人员雇佣信息id 、value：当前雇佣入职日期）
        Map<Long, Date> stageIdToEntryDateMap = Arrays.stream(stageDys)
                .filter(dy -> dy.getDate("entrydate") != null)
                .collect(Collectors.toMap(dy -> dy.getLong("id"),
                        dy -> dy.getDate("entrydate"), (a, b) -> a));

        // 当前雇佣ID → 员工ID
        Map<Long, Long> stageIdToEmployeeIdMap = Arrays.stream(stageDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"),
                        dy -> dy.getLong("employee.id"),
                        (a, b) -> a));

        // 员工ID集合
        Set<Long> employeeIds = new HashSet<>(stageIdToEmployeeIdMap.values());

        // 查询相关员工的其他雇佣关系，排除当前实体对应的雇佣ID
        DynamicObject[] empEntRelDys = IEmpEntRelDomainService.getInstance()
                .queryOriginalArray("empstage.id",
                        new QFilter[]{new QFilter("employee", "in", employeeIds),
                                new QFilter("empstage.id", "not in", empStageIds)});

        // 同员工的其他雇佣信息ID
        Set<Long> existEmpStageIds = Arrays.stream(empEntRelDys)
                .map(dy -> dy.getLong("empstage.id"))
                .collect(Collectors.toSet());

        // The other stages come from the employee-enterprise relations of the same employees,
        // excluding every stage id in the batch. So two batch stages of one employee never count
        // as each other's next stage. With no other stage found, the empty map lets every record
        // pass.
        if (existEmpStageIds.isEmpty()) {
            return Collections.emptyMap();
        }

        // 查询对应的其他雇佣，为查询下一次雇佣的入职日期做准备
        DynamicObject[] empStageDys = IEmpStageDomainService.getInstance()
                .query("entrydate,employee.id",
                        new QFilter[]{new QFilter("employee", "in", employeeIds),
                                new QFilter("id", "in", existEmpStageIds)}, "entrydate");

        // 按员工ID分组，并且按入职日期升序排序处理
        Map<Long, List<DynamicObject>> groupByEmployee = Arrays.stream(empStageDys)
                .collect(Collectors.groupingBy(
                        dy -> dy.getLong("employee.id"),
                        Collectors.collectingAndThen(
                                Collectors.toList(),
                                list -> list.stream()
                                        .filter(dy -> dy.getDate("entrydate") != null)
                                        .sorted(Comparator.comparing(dy -> dy.getDate("entrydate")))
                                        .collect(Collectors.toList())
                        )
                ));

        // 构建映射：当前人员雇佣ID → 下一次雇佣的入职日期
        Map<Long, Date> result = Maps.newHashMapWithExpectedSize(empStageIds.size());

        // groupByEmployee holds each employee's other stages that have entry dates, sorted
        // ascending, so the first one strictly after the current entry date is the next stage.
        // Example: current entry on day 10 and other stages on days 40 and 90 gives day 40.
        for (Long stageId : empStageIds) {
            Date currentEntryDate = stageIdToEntryDateMap.get(stageId);
            Long employeeId = stageIdToEmployeeIdMap.get(stageId);
            // A stage with no entry date, or one absent from the first query, has no basis for
            // comparison and gets no result.
            if (currentEntryDate == null || employeeId == null) {
                continue;
            }

            List<DynamicObject> stages = groupByEmployee.get(employeeId);
            // The group is absent when the employee's other stages all lack entry dates.
            if (stages == null) {
                continue;
            }

            // 找到下一次雇佣（入职日期大于当前的最早记录）
            stages.stream()
                    .filter(dy -> dy.getDate("entrydate").after(currentEntryDate))
                    .findFirst()
                    .ifPresent(dy -> {
                        Date nextEntryDate = dy.getDate("entrydate");
                        result.put(stageId, nextEntryDate);
                    });
        }

        // Stages without a later stage are absent from the result, and validate() treats that
        // absence as nothing to check.
        return result;
    }
}
