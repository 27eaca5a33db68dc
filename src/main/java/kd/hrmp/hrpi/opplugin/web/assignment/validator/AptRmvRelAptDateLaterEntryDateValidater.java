/*
 * Rejects appointment records whose appointment date is earlier than the employee's earliest entry
 * date. The earliest date per employee comes from IEmployeeApplicationService. It is then lowered
 * by employment records (hrpi_empentrel) carried in the same batch operation, so entries saved
 * alongside the appointment count. Only after that map is complete does the per-record loop
 * compare dates.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.hrmp.hrpi.business.infrastructure.utils.EmployeeBatchOperationContextUtil;

public final class AptRmvRelAptDateLaterEntryDateValidater extends AbstractHRBizRuleBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(AptRmvRelAptDateLaterEntryDateValidater.class);

    @Override
    public Set<String> preparePropertys() {
        // Loads the appointment date and the employee reference that validate reads.
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("appointdate");
        fieldKeySet.add("employee");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        LOGGER.info("AptRmvRelAptDateLaterEntryDateValidater.validate");
        // 获取人员ID
        Set<Long> employeeIds = Arrays.stream(this.getDataEntities())
                .map(ExtendedDataEntity::getDataEntity)
                .map(dataEntity -> dataEntity.getLong("employee.id"))
                .collect(Collectors.toSet());
        // 获取人员最早的入职日期
        Map<Long, Date> employeeEntryDateMap = IEmployeeApplicationService.getInstance().queryFirstEnterDate(employeeIds);
        // 获取同批操作中关联的雇佣信息，用更早的入职日期覆盖
        DynamicObjectCollection empEntRelDys = EmployeeBatchOperationContextUtil.getRelatedDataEntities(
                "hrpi_empentrel");
        // Without related employment data in the batch context, only the stored entry dates are
        // used.
        if (empEntRelDys != null) {
            empEntRelDys.forEach(dy -> {
                Date curEntryDate = dy.getDate("entrydate");
                long employeeId = dy.getLong("employee.id");
                // Batch records without an entry date leave the map unchanged.
                if (curEntryDate != null) {
                    Date dbEntryDate = employeeEntryDateMap.get(employeeId);
                    // A batch date replaces the stored one when there is none, or when dayBefore
                    // puts it earlier. Example: stored day 10 and batch day 5 leaves day 5 in the
                    // map.
                    if (dbEntryDate == null || HRDateTimeUtils.dayBefore(curEntryDate, dbEntryDate)) {
                        employeeEntryDateMap.put(employeeId, curEntryDate);
                    }
                }
            });
        }

        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Date appointDate = dataEntity.getDate("appointdate");
            Long employeeId = dataEntity.getLong("employee.id");
            // Records with employee id 0 are skipped before any lookup.
            if (employeeId == 0) continue;
            Date employeeEntryDate = employeeEntryDateMap.get(employeeId);
            // An error is raised only when both dates exist and dayBefore puts the appointment
            // first. A missing date on either side passes.
            if (appointDate != null && employeeEntryDate != null && HRDateTimeUtils.dayBefore(appointDate, employeeEntryDate)) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("任命日期应晚于或等于雇佣信息的最早入职日期。",
                        "AptRmvRelAptDateLaterEntryDateValidater_1", "hrmp-hrpi-opplugin"));
            }
        }
    }
}
