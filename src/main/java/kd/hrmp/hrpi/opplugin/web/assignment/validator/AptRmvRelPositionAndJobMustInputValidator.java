/*
 * Requires each record to carry a position, a job or both; an empty id reads as 0, and a record is
 * rejected only when both ids are 0.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 任免信息 - 岗位和职位不能同时为空。
 */
public final class AptRmvRelPositionAndJobMustInputValidator extends AbstractHRBizRuleBaseValidator {
    /**
     * LOG 用于记录日志的常量
     */
    private static final Log LOG = LogFactory.getLog(AptRmvRelPositionAndJobMustInputValidator.class);

    @Override
    public Set<String> preparePropertys() {
        // Both ids are requested so they are loaded before validate reads them.
        final Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("position_id");
        fieldKeySet.add("job_id");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        LOG.info("AptRmvRelPositionAndJobMustInputValidator.validate");
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // 岗位id
            long positionId = dataEntity.getLong("position_id");
            // 职位id
            long jobId = dataEntity.getLong("job_id");
            // 岗位和职位不能同时为空。
            if (positionId == 0 && jobId == 0) {
                // Example: position 0 with job 7 passes, position 5 with job 0 passes, both 0
                // fails; this adds an ordinary error through addErrorMessage, not a fatal one.
                super.addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("岗位和职位不能同时为空。",
                                "AptRmvRelPositionAndJobMustInputValidator_1", "hrmp-hrpi-opplugin"));
            }
        }
    }
}
