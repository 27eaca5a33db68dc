/*
 * Save operation for occupational qualification rows that only adds PerOcpQualValidator to the
 * validators of the base class.
 */
package kd.hrmp.hrpi.opplugin.web.employee.attach;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hrpi.opplugin.web.employee.validator.PerOcpQualValidator;

/**
 * HRPI 从业资格信息 暂存保存操作
 */
public final class PerOcpQualSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new PerOcpQualValidator());
    }


}
