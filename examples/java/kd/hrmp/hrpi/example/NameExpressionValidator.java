/*
 * Validates each entity in the batch by wrapping it in a row data model and an HR expression
 * context. It reads the name variable through that context and adds an error when the value is
 * blank.
 */
package kd.hrmp.hrpi.example;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.validate.AbstractValidator;
import kd.hrmp.hrpi.opplugin.web.common.validator.HRValidateExpressionContext;

/**
 * 示例：按表达式变量取行上的“名称”，多语言值取得的是字符串；为空时不允许保存
 */
public class NameExpressionValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            HRValidateExpressionContext context = new HRValidateExpressionContext(new RowDataModel(dataEntity.getDataEntity()), getValidateContext());
            OutValue<Object> value = new OutValue<>();
            // A name variable the context cannot resolve is skipped, not reported; the cast relies
            // on the resolved value being a String.
            if (context.tryGetValue("name", value) && StringUtils.isBlank((String) value.get())) {
                addErrorMessage(dataEntity, "名称不能为空。");
            }
        }
    }
}
