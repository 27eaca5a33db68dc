/*
 * Rejects any record whose dismissal date falls before its appointment date, comparing the two
 * fields on each record alone with no database lookups; a record missing either date passes.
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
 * 任免信息 - 免职日期应晚于或等于任命日期。
 */
public final class AptRmvRelDismissDateLaterThenAptDateValidator extends AbstractHRBizRuleBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(AptRmvRelDismissDateLaterThenAptDateValidator.class);

    @Override
    public Set<String> preparePropertys() {
        // Both dates are added to the base fields so they are loaded on the entity when validate
        // reads them.
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("dismissdate");
        fieldKeySet.add("appointdate");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        LOGGER.info("AptRmvRelDismissDateLaterThenAptDateValidator.validate");
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {

            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            // 免职日期
            Date dismissDate = dataEntity.getDate("dismissdate");
            // 任命日期
            Date appointDate = dataEntity.getDate("appointdate");
            if (dismissDate == null || appointDate == null) {
                continue;
            }
            // The arguments are dismissDate then appointDate, so only a dismissal earlier than the
            // appointment is flagged; equal days pass, as the message states.
            if (HRDateTimeUtils.dayBefore(dismissDate, appointDate)) {
                // 免职日期应晚于或等于任命日期。
                super.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("免职日期应晚于等于任命日期。",
                                "AptRmvRelDismissDateLaterThenAptDateValidator_1", "hrmp-hrpi-opplugin"));
            }
        }
    }
}
