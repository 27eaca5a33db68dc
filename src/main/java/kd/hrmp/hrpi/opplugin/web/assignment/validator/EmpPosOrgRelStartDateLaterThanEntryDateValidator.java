/*
 * Rejects each entity whose startdate falls before its employee's earliest entry date. The stored
 * first entry dates come from IEmployeeApplicationService for the batch's employees. Any earlier
 * entrydate on hrpi_empentrel entities in the current batch operation context then replaces them,
 * so entry records saved in the same operation count too. While looping, it also fills an empty
 * enddate with the maximum effective end date.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.hrmp.hrpi.business.infrastructure.utils.EmployeeBatchOperationContextUtil;

/**
 * 任职日期开始日期是否早于雇佣人员信息的入职日期校验
 */
public final class EmpPosOrgRelStartDateLaterThanEntryDateValidator extends AbstractHRBizRuleBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(EmpPosOrgRelStartDateLaterThanEntryDateValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("employee.id");
        fieldKeySet.add("startdate");
        fieldKeySet.add("enddate");
        return fieldKeySet;
    }

    public void validate() {
        LOGGER.info("EmpPosOrgRelStartDateValidator.validate");
        // Each employee is queried once, however many of their records are in the batch.
        Set<Long> employeeIds = Arrays.stream(this.getDataEntities())
                .map(ExtendedDataEntity::getDataEntity)
                .map(dataEntity -> dataEntity.getLong("employee.id"))
                .collect(Collectors.toSet());
        Map<Long, Date> employeeEntryDateMap = IEmployeeApplicationService.getInstance().queryFirstEnterDate(employeeIds);
        DynamicObjectCollection empEntRelDys = EmployeeBatchOperationContextUtil.getRelatedDataEntities("hrpi_empentrel");
        // The override step runs only when the operation context supplies related hrpi_empentrel
        // entities.
        if (empEntRelDys != null) {
            empEntRelDys.forEach(dy -> {
                Date curEntryDate = dy.getDate("entrydate");
                long employeeId = dy.getLong("employee.id");
                if (curEntryDate != null) {
                    Date dbEntryDate = employeeEntryDateMap.get(employeeId);
                    // The earlier of the stored and batch entry dates wins. For example, if the
                    // stored date is day 10, a batch entry on day 5 replaces it and one on day 12
                    // does not. An employee with no stored date takes the batch date.
                    if (dbEntryDate == null || HRDateTimeUtils.dayBefore(curEntryDate, dbEntryDate)) {
                        employeeEntryDateMap.put(employeeId, curEntryDate);
                    }
                }
            });
        }
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Date startDate = dataEntity.getDate("startdate");
            Date endDate = dataEntity.getDate("enddate");
            // 结束日期为空时填充最大结束日期
            if (endDate == null) {
                // The enddate is filled even when the start-date check later fails, because it is
                // set before that check.
                dataEntity.set("enddate", TimeLineServiceUtil.getMaxEffEndDate());
            }
            Long employeeId = dataEntity.getLong("employee.id");
            Date employeeEntryDate = employeeEntryDateMap.get(employeeId);
            // An employee with no entry date, either stored or in the batch, passes unchecked.
            if (!Objects.isNull(startDate) && !Objects.isNull(employeeEntryDate)) {
                if (HRDateTimeUtils.dayBefore(startDate, employeeEntryDate)) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("任职开始日期应晚于或等于雇佣信息的入职日期。", "EmpPosOrgRelStartDateLaterThanEntryDateValidator_1", "hrmp-hrpi-opplugin"));
                }
            }
        }
    }
}
