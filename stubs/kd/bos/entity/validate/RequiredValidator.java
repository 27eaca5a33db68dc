/*
 * Stand-in for the host platform (not the real one): the must-input validator a field may carry;
 * no stand-in field carries one.
 */
package kd.bos.entity.validate;

public abstract class RequiredValidator extends AbstractValidator {
}
