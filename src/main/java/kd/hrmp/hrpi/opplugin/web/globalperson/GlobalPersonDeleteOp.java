/*
 * Drives the delete operation for global person records. It drops the platform's default base-data
 * delete validator and then cancels the operation inside the transaction hook, after the parent
 * hook has run, so the standard delete is never carried out.
 */
package kd.hrmp.hrpi.opplugin.web.globalperson;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.service.operation.validate.BaseDataDeleteValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * <p>
 * 个人中心档案删除后置服务类
 * </p>
 *
 */
public final class GlobalPersonDeleteOp extends HRDataBaseOp {

	/**
	 * <p>
	 * 移除基础资料默认删除校验服务
	 * </p>
	 * 
	 * @param e
	 *            <ul>
	 *            <li>{@link AddValidatorsEventArgs}</li>
	 *            </ul>
	 */
	@Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
		// removeIf drops every validator that is a BaseDataDeleteValidator, subclasses included,
		// and leaves all other validators in place.
		e.getValidators().removeIf(abstractValidator -> abstractValidator instanceof BaseDataDeleteValidator);
	}

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Cancelling after super means the parent hook still runs first, and the framework then
        // skips its own delete.
        e.setCancelOperation(true);
	}

}
