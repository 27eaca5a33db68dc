/*
 * Saves employee initialization data through a batch service instead of the form save. The op
 * loads the listed fields and adds EmployeeInitValidator. In the transaction hook it builds one
 * batch parameter from all data entities, sends it to the person generic service's saveBatch, and
 * records the parsed outcome on the operation result. An exception in the result aborts with a
 * KDBizException, and a successful run cancels the operation, so saveBatch is the only write.
 */
package kd.hrmp.hrpi.opplugin.web.init;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hrpi.business.application.generic.IPersonGenericService;
import kd.hrmp.hrpi.business.domain.init.IEmployeeInitDomainService;
import kd.hrmp.hrpi.common.generic.response.ResponseResult;
import kd.hrmp.hrpi.common.util.ExceptionUtils;
import kd.hrmp.hrpi.opplugin.web.init.validator.EmployeeInitValidator;

public class EmployeeInitSaveOp extends HRDataBaseOp {

    private static final Log LOGGER = LogFactory.getLog(EmployeeInitSaveOp.class);


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Every key added here is loaded for both the validator and
        // buildEmployeeInitDataMigrationParam, so a field read by either must be listed.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("empnumber");
        fieldKeys.add("name");
        fieldKeys.add("busemail");
        fieldKeys.add("peremail");
        fieldKeys.add("phone");
        fieldKeys.add("credentialstype");
        fieldKeys.add("credentialnumber");
        fieldKeys.add("departdate");
        fieldKeys.add("sourcesyskey");
        fieldKeys.add("entrydate");
        fieldKeys.add("laborreltype");
        fieldKeys.add("laborrelstatus");
        fieldKeys.add("enterprise");

        // Keys prefixed with emp_entryentity. address fields of that entry's rows rather than of
        // the header.
        fieldKeys.add("emp_entryentity.chgaction");
        fieldKeys.add("emp_entryentity.postype");
        fieldKeys.add("emp_entryentity.posstatus");
        fieldKeys.add("emp_entryentity.emp_isprimary");
        fieldKeys.add("emp_entryentity.emp_startdate");
        fieldKeys.add("emp_entryentity.emp_enddate");
        fieldKeys.add("emp_entryentity.adminorg");
        fieldKeys.add("emp_entryentity.position");
        fieldKeys.add("emp_entryentity.job");
        fieldKeys.add("emp_entryentity.timeseq");
        fieldKeys.add("emp_entryentity.workplace");
        fieldKeys.add("emp_entryentity.esourcesyskey");

        fieldKeys.add("ersourcesyskey");
        fieldKeys.add("startdate");// 入职日期
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Calling super first keeps any validators the base op adds, and EmployeeInitValidator is
        // appended after them.
        super.onAddValidators(e);
        e.addValidator(new EmployeeInitValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Start time for both elapsed-time logs. These use integer division by 1000, so a 1999 ms
        // run logs 1s.
        long startTime = System.currentTimeMillis();
        LOGGER.info("EmployeeInitSaveOp beginOperationTransaction start");

        final DynamicObject[] dataEntities = e.getDataEntities();
        // An empty batch returns before setCancelOperation is reached, so in that case the
        // operation is not cancelled.
        if (dataEntities.length == 0) {
            return;
        }
        final OperateOption option = this.getOption();
        // Defaults to an empty string when the resignation.join.poststate option variable is
        // absent. The value is passed on unchanged to the parameter builder.
        String joinPostState = "";
        if (option.containsVariable("resignation.join.poststate")) {
            joinPostState = this.getOption().getVariableValue("resignation.join.poststate");
        }
        LOGGER.info("EmployeeInitSaveOp beginOperationTransaction buildSaveBatchParam start");

        // 组装新增人员参数
        Map<String, Object> saveBatchParam = IEmployeeInitDomainService.getInstance()
            .buildEmployeeInitDataMigrationParam(dataEntities, "hr_hrdmsynctag_of_datasource", joinPostState);

        LOGGER.info("EmployeeInitSaveOp beginOperationTransaction buildSaveBatchParam end cast:{}s",
            (System.currentTimeMillis() - startTime) / 1000);

        // A single call saves every entity as one batch. The next log measures from startTime,
        // so its figure also includes the time spent building the parameter.
        final ResponseResult saveBatchResult = IPersonGenericService.getInstance().saveBatch(saveBatchParam);

        LOGGER.info("EmployeeInitSaveOp beginOperationTransaction saveBatch end cast:{}s",
            (System.currentTimeMillis() - startTime) / 1000);

        final Exception exception = saveBatchResult.getException();
        if (exception != null) {
            // The stack trace text becomes the message. Throwing here aborts before the result is
            // parsed or the operation is cancelled.
            throw new KDBizException(ExceptionUtils.getStackTraceString(exception));
        }

        // 解析生成结果
        IEmployeeInitDomainService.getInstance().parseSaveBatchResult(saveBatchResult, this.getOperationResult());

        // The whole result is serialized only for the info log, after parsing has already written
        // it into the operation result.
        final String saveBatchResultStr = SerializationUtils.toJsonString(saveBatchResult);
        LOGGER.info("EmployeeInitSave save batch result map: {}.", saveBatchResultStr);

        // 取消前台保存
        e.setCancelOperation(true);
    }

}
