/*
 * Expression context for validator formulas that keeps the ValidateContext alongside the row data
 * and hands multilingual values to expressions as plain strings.
 */
package kd.hrmp.hrpi.opplugin.web.common.validator;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.validate.ValidateContext;

/**
 * Validator表达式上下文
 */
public final class HRValidateExpressionContext extends BOSExpressionContext {

	private ValidateContext validateContext;

	public HRValidateExpressionContext(RowDataModel rowDataModel, ValidateContext validateContext) {
		super(rowDataModel);
		this.validateContext = validateContext;
	}

	public ValidateContext getValidateContext() {
		return validateContext;
	}

	public void setValidateContext(ValidateContext validateContext) {
		this.validateContext = validateContext;
	}

	@Override
	public Boolean tryGetValue(String key, OutValue<Object> value) {

		Boolean isFind = super.tryGetValue(key, value);

		// 多语言值转为字符串
		if (isFind && value.get() instanceof ILocaleString) {
			value.set(value.get().toString());
		}

		return isFind;
	}
}
