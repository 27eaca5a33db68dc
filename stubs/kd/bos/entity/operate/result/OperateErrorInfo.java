/*
 * Stand-in for the host platform (not the real one): one validation message on one row.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo {

    private final String message;

    private final ErrorLevel level;

    private final int dataEntityIndex;

    private final Object pkValue;

    private String errorCode;

    public OperateErrorInfo(String message, ErrorLevel level, int dataEntityIndex, Object pkValue) {
        this.message = message;
        this.level = level;
        this.dataEntityIndex = dataEntityIndex;
        this.pkValue = pkValue;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
