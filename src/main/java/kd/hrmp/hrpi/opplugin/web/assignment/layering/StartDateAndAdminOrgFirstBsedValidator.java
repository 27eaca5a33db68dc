/*
 * Rejects a record whose start date falls before the earliest effective date of its administrative
 * organization, and uses a fatal error to do so.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.layering;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public final class StartDateAndAdminOrgFirstBsedValidator extends AbstractLayeringValidator {


    /**
     * 应该加载的字段属性，返回属性名称集合
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("startdate");
        // The dotted path loads the date from the referenced organization, so validate() can read
        // it from the entity without a separate query.
        fields.add("adminorg.firstbsed");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Date firstBsedDate = dataEntity.getDate("adminorg.firstbsed");
            Date curStartDate = dataEntity.getDate("startdate");
            if(firstBsedDate == null || curStartDate == null){
                // 生效日期 有一个为空 就不进行校验
                continue;
            }
            // The argument order asks whether the start date lies before the organization's date,
            // and only that case is rejected.
            if(HRDateTimeUtils.dayBefore(curStartDate, firstBsedDate)){
                String errMsg = ResManager.loadKDString("开始日期应晚于等于管理部门的最早生效日期",
                        "StartDateAndAdminOrgFirstBsedValidator_0", "hrmp-hrpi-opplugin");
                addFatalErrorMessage(extendedDataEntity, errMsg);
            }
        }
    }
}
