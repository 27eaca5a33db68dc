/*
 * Stand-in for the host platform (not the real one): the base of validators. The host sets the
 * context (rows, entity, operation, option), then calls preparePropertys and validate; each message
 * is kept in this validator's result with its row index and the row's id.
 */
package kd.bos.entity.validate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    protected String entityKey;

    protected ValidateContext validateContext;

    private ValidateResult validateResult = new ValidateResult();

    public void setValidateContext(ValidateContext validateContext) {
        this.validateContext = validateContext;
        this.entityKey = validateContext.getEntityKey();
        this.dataEntities = validateContext.getDataEntities();
        this.validateResult = new ValidateResult();
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return validateContext.getOperateKey();
    }

    public OperateOption getOption() {
        return validateContext.getOption();
    }

    /** The level of this validator's messages. */
    public ErrorLevel getErrorLevl() {
        return ErrorLevel.Error;
    }

    public String getValidatorId() {
        return getClass().getName();
    }

    /** Marks a field on the form; the stand-in has no form, the message itself is kept by addMessage. */
    public void addPromptInfo(FieldPos fieldPos) {
        // no form to mark
    }

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    /** The rows that earlier validators of the operation failed. */
    public List<ExtendedDataEntity> getFalseDataEntities() {
        Set<Integer> indexes = validateContext.getValidateResults().getErrorDataIndexs();
        return Arrays.stream(dataEntities).filter(row -> indexes.contains(row.getDataEntityIndex())).collect(Collectors.toList());
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        DynamicObject row = dataEntity.getDataEntity();
        String prefix = validateContext.getValidatePrefix();
        String text = prefix == null ? message : row.getString(prefix) + "：" + message;
        validateResult.addErrorInfo(new OperateErrorInfo(text, level, dataEntity.getDataEntityIndex(), row.getPkValue()));
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.FatalError);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Warning);
    }
}
