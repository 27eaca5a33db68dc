/*
 * Limits the inherited position and job required-field check to rotation records whose unit type
 * is "0".
 */
package kd.hrmp.hrpi.opplugin.web.assignment.layering;

import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;
import kd.hrmp.hrpi.opplugin.web.validator.common.PositionAndJobMustInputValidator;

public final class RotationPositionAndJobMustInputValidator extends PositionAndJobMustInputValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("rotunittype");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            // Comparing with "0".equals(type) lets a null type simply fail the test. The parent
            // validate() is invoked once for each entity in the batch whose type matches, and not
            // at all when none match.
            String type = extendedDataEntity.getDataEntity().getString("rotunittype");
            // 轮岗单元类型为"0"时才需要校验
            if ("0".equals(type)){
                super.validate();
            }
        }
    }
}
