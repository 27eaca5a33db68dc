/*
 * Stops a record whose start date lies after its end date by adding one fatal error to that
 * record, and skips records that lack either date. The two date fields are registered for loading
 * before validate reads them.
 */
package kd.hrmp.hrpi.opplugin.web.employee.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @description: 结束时间早于开始时间校验
 */
public final class StartDateValidator extends HRDataBaseValidator {

    @Override
    public Set<String> preparePropertys() {

        Set<String> propertySet = super.preparePropertys();
        // These keys join whatever the parent validator already requests, so both dates are
        // available on every entity in validate.
        propertySet.add("startdate");
        propertySet.add("enddate");

        return propertySet;
    }

    @Override
    public void validate() {

        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();

            // after() is strict, so a start date on the same day as the end date raises no error.
            // A start date one day later fails.
            if(!HRObjectUtils.isEmpty(bill.getDate("startdate")) && !HRObjectUtils.isEmpty(bill.getDate("enddate"))
                    && bill.getDate("startdate").after(bill.getDate("enddate"))) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("开始日期应早于等于结束日期。",
                        "StartDateValidator_0", "hrmp-hrpi-opplugin"));
        	}
        }
    }
}
