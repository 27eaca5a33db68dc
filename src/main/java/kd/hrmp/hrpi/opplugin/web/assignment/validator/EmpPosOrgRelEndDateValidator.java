/*
 * For rows whose assignment has a termination date, rejects an end date on a day later than today.
 * An end date equal to the timeline's maximum effective end date is exempt. Termination dates come
 * from one batch call keyed by assignment id.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hrpi.business.application.service.IAssignmentApplicationService;
import kd.hrmp.hrpi.business.infrastructure.utils.DateUtil;

public final class EmpPosOrgRelEndDateValidator extends AbstractValidator {

    private static final Log LOGGER = LogFactory.getLog(EmpPosOrgRelEndDateValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeySet = super.preparePropertys();
        // Both fields are read in validate, so they must be loaded.
        fieldKeySet.add("assignment.id");
        fieldKeySet.add("enddate");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        LOGGER.info("EmpPosOrgRelEndDateValidator.validate");
        Set<Long> assignmentIds = Arrays.stream(this.getDataEntities())
                .map(ExtendedDataEntity::getDataEntity)
                .map(dy -> dy.getLong("assignment.id"))
                .collect(Collectors.toSet());
        // An assignment with no entry in the map yields null and is skipped below.
        Map<Long, Date> terminationDateMap = IAssignmentApplicationService.getInstance().getTerminationDate(assignmentIds);
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long assignmentId = dataEntity.getLong("assignment.id");
            Date endDate = dataEntity.getDate("enddate");
            Date terminationDate = terminationDateMap.get(assignmentId);
            // The termination date only gates the check; its value is never compared with the end
            // date.
            if (endDate == null || terminationDate == null) {
                continue;
            }
            // The maximum is fetched on each pass of the loop, and a same-day match skips the row.
            if (DateUtil.dayEquals(TimeLineServiceUtil.getMaxEffEndDate(), endDate)) {
                continue;
            }
            // Today is truncated to the start of the day, so the check works by day. An end date
            // of today passes, and one of tomorrow fails.
            Date today = HRDateTimeUtils.truncateDate(new Date());
            if (HRDateTimeUtils.dayAfter(endDate, today)) {
                this.addFatalErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("结束日期必须早于等于系统当前日期。",
                                "EmpPosOrgRelEndDateValidator_2", "hrmp-hrpi-opplugin", new Object[0]));
            }
        }
    }
}
