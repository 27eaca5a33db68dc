/*
 * Stand-in for the host platform (not the real one): the errors a custom delete check reports for
 * one row, with their level.
 */
package kd.sdk.hr.hrpi.common.entity;

import java.util.List;

import kd.bos.entity.validate.ErrorLevel;

public class CustomValidateErrorResult {

    private final Long pkValue;

    private final List<String> errorMsgList;

    private final ErrorLevel errorLevel;

    public CustomValidateErrorResult(Long pkValue, List<String> errorMsgList, ErrorLevel errorLevel) {
        this.pkValue = pkValue;
        this.errorMsgList = errorMsgList;
        this.errorLevel = errorLevel;
    }

    public Long getPkValue() {
        return pkValue;
    }

    public List<String> getErrorMsgList() {
        return errorMsgList;
    }

    public ErrorLevel getErrorLevel() {
        return errorLevel;
    }
}
