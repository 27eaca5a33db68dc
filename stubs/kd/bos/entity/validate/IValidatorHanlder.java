/*
 * Stand-in for the host platform (not the real one): a field that has validators of its own and
 * a test for an empty value.
 */
package kd.bos.entity.validate;

import java.util.List;

public interface IValidatorHanlder {

    List<AbstractValidator> getValidators();

    ValueComparator getValueComparator();
}
