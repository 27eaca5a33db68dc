/*
 * Rejects records whose report type id is 1010 but which have no empposorgrel set, and does so
 * with a fatal error so the operation cannot go on for that record; records with any other report
 * type pass unchecked.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.layering;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 必录校验：汇报关系类型为1010时，“任职”字段必录
 */
public final class EmpSupRelMustInputValidator extends AbstractHRBizRuleBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        // Both references are requested so that the id and name reads in validate() find the
        // fields loaded on the entity.
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("reporttype");
        fieldKeySet.add("empposorgrel");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            long reportTypeId = dy.getLong("reporttype.id");
            long empposorgrelId = dy.getLong("empposorgrel.id");
            // An unset reference reads as id 0, which is what the zero test relies on. The message
            // names the record's report type so the user sees which type made the field required.
            if (reportTypeId == 1010L && empposorgrelId == 0) {
                String errMsg =  ResManager.loadKDString("“%1$s”汇报关系类型，“任职”字段必须填写",
                        "EmpSupRelMustInputValidator_0", "hrmp-hrpi-opplugin", dy.getString("reporttype.name"));
                this.addFatalErrorMessage(dataEntity, errMsg);
            }
        }
    }
}
