/*
 * Save operation for patent and technology result rows that only adds RsmPatInvValidator to the
 * validators of the base class.
 */
package kd.hrmp.hrpi.opplugin.web.employee.attach;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hrpi.opplugin.web.employee.validator.RsmPatInvValidator;

/**
 * HRPI专利科技成果信息  暂存保存操作
 */
public final class RsmPatInvSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new RsmPatInvValidator());
    }


}
