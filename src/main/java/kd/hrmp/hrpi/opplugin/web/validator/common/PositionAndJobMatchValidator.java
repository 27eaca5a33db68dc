/*
 * Rejects records whose job differs from the job held by the chosen position. The position and job
 * fields are added to the loaded properties. Each record's job id is then compared with the
 * position's job.id, and a mismatch adds an error naming both the position and the job.
 */
package kd.hrmp.hrpi.opplugin.web.validator.common;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * description：填写的职位与所维护的岗位相一致
 *
 */
public final class PositionAndJobMatchValidator extends HRDataBaseValidator {

    private static final Log LOG = LogFactory.getLog(PositionAndJobMatchValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("position");
        fields.add("job");
        return fields;
    }

    @Override
    public void validate() {
        LOG.info("PositionAndJobMatchValidator.validate");
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            DynamicObject positionDy = dy.getDynamicObject("position");
            DynamicObject jobDy = dy.getDynamicObject("job");
            // Checked only when both are filled, so an empty position or job passes this check;
            // for example job id 7 against a position whose job.id is 9 fails.
            if (positionDy != null && jobDy != null) {
                if (jobDy.getLong("id") != positionDy.getLong("job.id")) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("岗位“%1$s”的职位与维护的职位“%2$s”不一致。",
                            "PositionAndJobMatchValidator_0", "hrmp-hrpi-opplugin", positionDy.getString("name"), jobDy.getString("name")));
                }
            }
        }
    }
}
