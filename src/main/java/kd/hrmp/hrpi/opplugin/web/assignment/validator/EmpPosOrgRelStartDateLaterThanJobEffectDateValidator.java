/*
 * Rejects entities that have no position and whose startdate falls before the firstbsed date of
 * their job. When a position is set, this check is skipped entirely. An entity missing either date
 * also passes.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 任职开始日期是否早于等于职位的生效日期校验
 */
public final class EmpPosOrgRelStartDateLaterThanJobEffectDateValidator extends AbstractHRBizRuleBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(EmpPosOrgRelStartDateLaterThanJobEffectDateValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("employee.id");
        fieldKeySet.add("startdate");
        fieldKeySet.add("enddate");
        fieldKeySet.add("job");
        fieldKeySet.add("position");
        return fieldKeySet;
    }

    public void validate() {
        LOGGER.info("EmpPosOrgRelStartDateLaterThanJobEffectDateValidator.validate");
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Date effectDate = dataEntity.getDate("job.firstbsed");
            Date startDate = dataEntity.getDate("startdate");
            // Only entities without a position are compared with the job's effect date.
            if (dataEntity.get("position") == null) {
                if (effectDate != null && startDate != null) {
                    // An error is added only when dayBefore reports the start before the job's
                    // effect date.
                    if (HRDateTimeUtils.dayBefore(startDate, effectDate)) {
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("任职开始日期应晚于或等于职位的生效日期。", "EmpPosOrgRelStartDateLaterThanJobEffectDateValidator_1", "hrmp-hrpi-opplugin"));
                    }
                }
            }
        }
    }
}
