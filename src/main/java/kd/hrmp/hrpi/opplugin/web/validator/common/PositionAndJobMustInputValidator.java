/*
 * Requires each record to carry at least one of position and job. The abstract class adds both
 * fields to the loaded properties. validate adds an error to every record where both are empty; a
 * record with only one of them filled passes.
 */
package kd.hrmp.hrpi.opplugin.web.validator.common;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hrmp.hrpi.opplugin.web.assignment.layering.AbstractLayeringValidator;

/**
 * description：岗位职位必录校验
 *
 */
public abstract class PositionAndJobMustInputValidator extends AbstractLayeringValidator {

    private static final Log LOG = LogFactory.getLog(PositionAndJobMustInputValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("position");
        fields.add("job");
        return fields;
    }

    @Override
    public void validate() {
        LOG.info("PositionAndJobMustInputValidator.validate");
        // Unlike the sibling validators, super.validate() is not called here, so this method runs
        // only the both-empty check on the batch.
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObject jobDy = dataEntity.getDynamicObject("job");
            DynamicObject positionDy = dataEntity.getDynamicObject("position");
            if (null == jobDy && null == positionDy) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("岗位和职位不能同时为空。",
                        "PositionAndJobMustInputValidator_0", "hrmp-hrpi-opplugin"));
            }
        }

    }
}
