/*
 * Reports a fatal error when a row's start date is later than its planned dispatch end date. Rows
 * without a planned end date pass.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public final class DispatchDateValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            // Date.after is strict and compares full instants, so a start date equal to the
            // planned end passes.
            if ((bill.getDate("plandispenddate") != null) && (bill.getDate("startdate").after(bill.getDate("plandispenddate")))) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("外派开始日期应早于或等于外派计划结束日期。", "DispatchValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
            }
        }
    }
}
