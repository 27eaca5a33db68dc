/*
 * Rejects every batch record whose number is among those
 * IEmployeeApplicationService.validateNumberUnique reports for the whole batch, adding one
 * localized error per matching record.
 */
package kd.hrmp.hrpi.opplugin.web.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;

public final class EmployeeNumberUniqueValidator extends AbstractValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> propertySet = super.preparePropertys();
        propertySet.add("id");
        propertySet.add("boid");
        propertySet.add("number");
        return propertySet;
    }

    @Override
    public void validate() {
        //获取表单中的员工
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        List<DynamicObject> dynamicObjectList = Arrays.stream(extendedDataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());

        // 根据 员工系统ID 查询数据库员工信息,找出员工号重复的记录
        IEmployeeApplicationService employeeApplicationService = IEmployeeApplicationService.getInstance();
        // The whole batch goes to the service in one call. Records are matched back by the number
        // field alone, so all records sharing a returned number get the error, not just one of
        // them.
        Set<String> employeeNumbers = employeeApplicationService.validateNumberUnique(dynamicObjectList);

        // 添加员工系统ID错误信息
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            if (employeeNumbers.contains(dynamicObject.getString("number"))) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("员工系统ID工号不允许重复。",
                        "EmployeeEmpNumberRepeatValidator_2", "hrmp-hrpi-opplugin"));
            }
        }

    }
}
