/*
 * Ensures that the current group join date is not earlier than the first group join date on the
 * same record, and reports an ordinary, non-fatal error otherwise.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.layering;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;

/**
 * 集团服务年度 首次加入集团日期不能晚于本次加入集团日期
 */
public final class PerSerLenJoinComDateValidator extends AbstractLayeringValidator {
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("joincomdate");
        fields.add("firstjoincomdate");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        if (ObjectUtils.isEmpty(dataEntities)) {
            return;
        }

        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Date joinComDate = dataEntity.getDate("joincomdate");
            Date firstJoinComDate = dataEntity.getDate("firstjoincomdate");
            // If either date is missing, the check is skipped. before() is strict, so equal dates
            // pass and only a current join date that falls before the first join date is rejected.
            if (joinComDate != null && firstJoinComDate != null && joinComDate.before(firstJoinComDate)) {
                String errMsg = ResManager.loadKDString("本次加入集团日期需大于等于首次加入集团日期。",
                        "PerSerLenJoinComDateValidator_0", "hrmp-hrpi-opplugin");
                addErrorMessage(extendedDataEntity, errMsg);
            }
        }
    }
}
