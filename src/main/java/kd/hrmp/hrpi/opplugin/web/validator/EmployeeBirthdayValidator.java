/*
 * Rejects each employee record in the batch whose birthday is on or after the moment of
 * validation, adding one localized error to that record. A record without a birthday passes.
 */
package kd.hrmp.hrpi.opplugin.web.validator;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * 出生日期校验器
 */
public final class EmployeeBirthdayValidator extends AbstractHRBizRuleBaseValidator {
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("birthday");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (dataEntities.length < 1) {
            return;
        }
        Arrays.stream(dataEntities).forEach(extendedDataEntity -> {
            Date birthday = extendedDataEntity.getDataEntity().getDate("birthday");
            // compareTo >= 0 means a birthday equal to the current instant also fails. A new Date
            // is taken for every record.
            if (birthday != null && birthday.compareTo(new Date()) >= 0) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("出生日期应早于当前日期。", "EmployeeBeginDateValidator_1", "hrmp-hrpi-opplugin"));
            }
        });
    }
}
