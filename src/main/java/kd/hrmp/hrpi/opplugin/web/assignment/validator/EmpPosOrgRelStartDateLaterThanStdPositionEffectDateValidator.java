/*
 * Rejects entities whose position is a standard position and whose startdate falls before that
 * position's firstbsed date. An entity missing either date passes. Non-standard positions are left
 * to the validator that checks the opposite isstandardpos value, so each position is date-checked
 * by exactly one of the two.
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
 * 任职开始日期是否早于等于标准岗位的生效日期校验
 */
public final class EmpPosOrgRelStartDateLaterThanStdPositionEffectDateValidator extends AbstractHRBizRuleBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(EmpPosOrgRelStartDateLaterThanStdPositionEffectDateValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("employee.id");
        fieldKeySet.add("startdate");
        fieldKeySet.add("enddate");
        fieldKeySet.add("position");
        return fieldKeySet;
    }

    public void validate() {
        LOGGER.info("EmpPosOrgRelStartDateLaterThanStdPositionEffectDateValidator.validate");
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Date effectDate = dataEntity.getDate("position.firstbsed");
            Date startDate = dataEntity.getDate("startdate");
            if (effectDate != null && startDate != null) {
                // The isstandardpos flag is read only after both dates are known to be present.
                boolean isStandardPos = dataEntity.getBoolean("position.isstandardpos");
                // A non-standard position always passes here; only a standard one with an earlier
                // start is reported.
                if (isStandardPos && HRDateTimeUtils.dayBefore(startDate, effectDate)) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("任职开始日期应晚于或等于标准岗位的生效日期。", "EmpPosOrgRelStartDateLaterThanStdPositionEffectDateValidator_1", "hrmp-hrpi-opplugin"));
                }
            }
        }
    }
}
