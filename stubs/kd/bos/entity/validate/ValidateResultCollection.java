/*
 * Stand-in for the host platform (not the real one): the results of the validators of an
 * operation, in the order they ran.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }

    public void addValidateError(ValidateResult result) {
        validateErrors.add(result);
    }

    /** Indexes of the rows that have an error or fatal message. */
    public Set<Integer> getErrorDataIndexs() {
        Set<Integer> indexes = new LinkedHashSet<>();
        for (ValidateResult result : validateErrors) {
            for (OperateErrorInfo info : result.getAllErrorInfo()) {
                if (info.getLevel() != ErrorLevel.Warning) {
                    indexes.add(info.getDataEntityIndex());
                }
            }
        }
        return indexes;
    }
}
