/*
 * Rejects each entity whose startdate falls before the firstbsed date of its adminorg, using
 * HRDateTimeUtils.dayBefore for the comparison. An entity with either date missing is skipped.
 * Each entity is checked on its own, with no query and no state shared between entities.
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
 * 任职开始日期是否早于等于行政组织的生效日期校验
 */
public final class EmpPosOrgRelStartDateLaterThanAdminOrgEffectDateValidator extends AbstractHRBizRuleBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(EmpPosOrgRelStartDateLaterThanAdminOrgEffectDateValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("employee.id");
        fieldKeySet.add("startdate");
        fieldKeySet.add("enddate");
        fieldKeySet.add("adminorg");
        return fieldKeySet;
    }

    public void validate() {
        LOGGER.info("EmpPosOrgRelStartDateLaterThanAdminOrgEffectDateValidator.validate");
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Date effectDate = dataEntity.getDate("adminorg.firstbsed");
            Date startDate = dataEntity.getDate("startdate");
            // Without both dates there is nothing to compare, so the entity passes.
            if (effectDate != null && startDate != null) {
                // An error is added only when dayBefore reports the start before the effect date;
                // the message allows a start on or after it.
                if (HRDateTimeUtils.dayBefore(startDate, effectDate)) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("任职开始日期应晚于或等于行政组织的生效日期。", "EmpPosOrgRelStartDateLaterThanAdminOrgEffectDateValidator_1", "hrmp-hrpi-opplugin"));
                }
            }
        }
    }
}
