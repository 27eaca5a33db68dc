/*
 * Reuses PositionValidator's checks. It derives evaluationJobIsCtr from
 * ParamUtil.getOrgSeqFromAppParam for the assignment's org id.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrpi.business.infrastructure.utils.ParamUtil;
import kd.hrmp.hrpi.opplugin.web.validator.common.PositionValidator;

public final class EmpJobRelJobValidator extends PositionValidator {
    @Override
    protected boolean evaluationJobIsCtr(DynamicObject dataEntity) {
        long orgId = dataEntity.getLong("assignment.org.id");
        return ParamUtil.getOrgSeqFromAppParam(orgId);
    }

    @Override
    public Set<String> preparePropertys() {
        // Adds assignment to the loaded properties so that assignment.org.id can be read in
        // evaluationJobIsCtr.
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("assignment");
        return fieldKeySet;
    }
}
