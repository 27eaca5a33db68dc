/*
 * Stand-in for the host platform (not the real one): the base of operation plug-ins. The host
 * gives it the operation's metadata, option, entity type and result, then calls the hooks in
 * order: onPreparePropertys, onAddValidators, beginOperationTransaction, endOperationTransaction.
 */
package kd.hr.hbp.opplugin.web;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public class HRDataBaseOp {

    protected Map<String, Object> operateMeta;

    protected OperateOption operateOption;

    protected MainEntityType billEntityType;

    private OperationResult operationResult;

    public void initialize(Map<String, Object> operateMeta, OperateOption operateOption, MainEntityType billEntityType,
            OperationResult operationResult) {
        this.operateMeta = operateMeta;
        this.operateOption = operateOption;
        this.billEntityType = billEntityType;
        this.operationResult = operationResult;
    }

    public OperateOption getOption() {
        return operateOption;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // no fields of its own
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
        // no validators of its own
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // nothing before the transaction's work
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // nothing after the transaction's work
    }
}
