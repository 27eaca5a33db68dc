/*
 * Limits the inherited position and job required-field check to rotation records whose unit type
 * is "0".
 */
package kd.hrmp.hrpi.opplugin.web.assignment.layering;

import java.util.ArrayList;
import java.util.List;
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
        List<ExtendedDataEntity> rotationEntities = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            // Comparing with "0".equals(type) lets a null type simply fail the test. The parent
            // validate() then runs once, on the entities whose type matches.
            String type = extendedDataEntity.getDataEntity().getString("rotunittype");
            // 轮岗单元类型为"0"时才需要校验
            if ("0".equals(type)){
                rotationEntities.add(extendedDataEntity);
            }
        }
        this.dataEntities = rotationEntities.toArray(new ExtendedDataEntity[0]);
        super.validate();
        this.dataEntities = dataEntities;
    }
}
