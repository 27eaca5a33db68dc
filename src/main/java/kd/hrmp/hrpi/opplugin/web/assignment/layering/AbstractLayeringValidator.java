/*
 * The common base of the assignment layering validators: an AbstractHRBizRuleBaseValidator that
 * adds nothing of its own.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.layering;

import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;

/**
 * description：组织分配分层校验器基类
 */
public abstract class AbstractLayeringValidator extends AbstractHRBizRuleBaseValidator {
}
