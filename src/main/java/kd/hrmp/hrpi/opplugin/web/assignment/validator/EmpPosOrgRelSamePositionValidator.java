/*
 * Rejects a record whose selected position belongs to a different job than the job maintained on
 * the record, and names both in the error.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class EmpPosOrgRelSamePositionValidator extends AbstractValidator {

    private static final Log LOGGER = LogFactory.getLog(EmpPosOrgRelSamePositionValidator.class);


    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("position");
        fieldKeySet.add("job");
        return fieldKeySet;
    }


    @Override
    public void validate() {
        LOGGER.info("EmpPosOrgRelSamePositionValidator start");

        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // A missing reference skips the record, so only records with a position, a job and a
            // job on that position are compared.
            if (dataEntity.getDynamicObject("position") == null
                    || dataEntity.getDynamicObject("job") == null
                    || dataEntity.getDynamicObject("position.job") == null) {
                continue;
            }
            // Compared by id: for example, position job 11 against maintained job 12 adds one
            // error for that record.
            if (dataEntity.getDynamicObject("position.job").getLong("id") != dataEntity.getLong("job.id")) {
                this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("岗位“%1$s”的职位与维护的职位“%2$s”不一致。",
                        "EmpPosOrgRelSamePositionValidator_1",
                        "hrmp-hrpi-opplugin",
                        new Object[]{dataEntity.getString("position.name"),
                                dataEntity.getString("job.name")}));
            }
        }

        LOGGER.info("EmpPosOrgRelSamePositionValidator end");
    }
}
