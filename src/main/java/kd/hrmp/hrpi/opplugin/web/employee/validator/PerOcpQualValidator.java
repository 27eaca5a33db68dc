/*
 * Rejects occupational qualification rows whose registration or appointment date is not earlier
 * than their end date.
 */
package kd.hrmp.hrpi.opplugin.web.employee.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @Description 员工职业资格和员工信息主表数据校验
 */
public final class PerOcpQualValidator extends HRDataBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        // Both dates are added to the loaded properties so that validate can read them from each
        // row.
        Set<String> propertySet = super.preparePropertys();
        propertySet.add("registratedate");
        propertySet.add("enddate");
        return propertySet;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            // 注册日期不早于终止日期时，提示职业资格校验失败
            DynamicObject bill = dataEntity.getDataEntity();
            // A row with either date empty passes. Equal dates fail because before is strict; for
            // example, both on day 5 is rejected.
            if (!HRObjectUtils.isEmpty(bill.getDate("registratedate")) && !HRObjectUtils.isEmpty(bill.getDate("enddate")) &&
                    !bill.getDate("registratedate").before(bill.getDate("enddate"))) {
                addFatalErrorMessage(dataEntity,ResManager.loadKDString("聘任或注册日期应早于聘任终止日期。","PerOcpQualValidator_0","hrmp-hrpi-opplugin",new Object[0]));
            }
        }
    }
}
