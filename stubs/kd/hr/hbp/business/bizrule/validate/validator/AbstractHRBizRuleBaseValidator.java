/*
 * Stand-in for the host platform (not the real one): the base of validators that the HR business
 * rules bind to an operation.
 */
package kd.hr.hbp.business.bizrule.validate.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractHRBizRuleBaseValidator extends AbstractValidator {
}
