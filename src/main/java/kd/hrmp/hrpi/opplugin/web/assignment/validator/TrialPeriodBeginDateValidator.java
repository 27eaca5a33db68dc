/*
 * Rejects a record whose expected regularization date preenddate is earlier than its trial start
 * date, unless the operation carries the entry/depart date revision flag.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 校验预计转正日期不能早于试用开始日期
 */
public final class TrialPeriodBeginDateValidator extends AbstractHRBizRuleBaseValidator {


    @Override
    public Set<String> preparePropertys() {
        // The base property set is extended with these four fields so validate can read them;
        // startdate and enddate are only cleared there.
        Set<String> fields = super.preparePropertys();
        fields.add("preenddate"); // 预计转正日期
        fields.add("trialstartdate");// 试用开始日期
        fields.add("startdate");   // 开始日期
        fields.add("enddate");   // 结束日期

        return fields;
    }

    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if(dataEntities.length < 1) {
            return;
        }

        // The flag is compared as text, so only a value equal to "true" skips the whole batch; any
        // other value lets validation run.
        if (HRStringUtils.equals(Boolean.TRUE.toString(),
            getOption().getVariables().get("hr_revise_entrydate_departdate"))) {
            return;
        }


        // 校验预计转正日期是否早于试用开始日期
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            // Both values are cleared on every record before its dates are compared, including
            // records that then pass.
            extendedDataEntity.setValue("startdate", null);
            extendedDataEntity.setValue("enddate", null);

            Date preEndDate = extendedDataEntity.getDataEntity().getDate("preenddate");
            Date trialStartDate = extendedDataEntity.getDataEntity().getDate("trialstartdate");
            // If either date is missing the record is not checked. Equal dates pass, because only
            // a strictly earlier preenddate fails.
            if (preEndDate != null && trialStartDate != null) {
                if (preEndDate.compareTo(trialStartDate) < 0) {
                    this.addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("\u9884\u8ba1\u8f6c\u6b63\u65e5\u671f\u4e0d\u80fd\u65e9\u4e8e\u8bd5\u7528\u5f00\u59cb\u65e5\u671f\u3002", "TrialperiodBeginDateValidator_1", "hrmp-hrpi-opplugin", new Object[0]));
                }
            }
        }

    }

}
