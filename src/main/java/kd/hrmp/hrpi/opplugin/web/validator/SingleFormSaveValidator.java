/*
 * On save, keeps an entity configured as single-row from holding more than one row per employee.
 * The entity's configuration decides whether the check runs. If it does, the stored rows of the
 * batch's employees are loaded and compared with the batch by employee id, and the batch's new
 * records are compared with each other. Every batch record whose employee would end up with a
 * second row gets an error.
 */
package kd.hrmp.hrpi.opplugin.web.validator;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.application.service.IEmployeeModelConfigApplicationService;
import kd.hrmp.hrpi.common.constants.dto.EmployeeModelConfigDTO;

/**
 *
 * 信息组为单记录模式：校验同一员工在当前实体中不重复，重复时提示错误信息“当前信息组已存在数据，不允许新增。”
 * 信息组为非单记录模式：不校验
 */
public final class SingleFormSaveValidator extends AbstractValidator {


    @Override
    public Set<String> preparePropertys() {
        Set<String> propertySet = super.preparePropertys();
        propertySet.add("employee");
        return propertySet;
    }

    @Override
    public void validate() {

        //获取表单中待保存的数据
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        List<DynamicObject> dynamicObjectList = Arrays.stream(extendedDataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());

        // 仅保存操作时校验
        if (!"save".equals(this.getOperateKey())) {
            return;
        }
        String entityKey = this.entityKey;
        EmployeeModelConfigDTO employeeModelConfigDTO = IEmployeeModelConfigApplicationService.getInstance().queryConfigByEntityNumber(entityKey);
        // A missing config or a missing single-row flag counts as not single-row, so nothing is
        // checked.
        if (employeeModelConfigDTO == null ||employeeModelConfigDTO.getSingleRow()==null || !employeeModelConfigDTO.getSingleRow() ) {
            return;
        }


        Set<Long> employeeIdSet = dynamicObjectList.stream().map(dynamicObject -> dynamicObject.getLong("employee.id")).collect(Collectors.toSet());

        //查询数据库记录
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityKey);
        DynamicObject[] dynamicObjects = helper.load("id,employee.id",new QFilter[]{new QFilter("employee.id","in",employeeIdSet)});
        if (dynamicObjects != null){
            Set<Long> errorEmpIdSet = Sets.newHashSetWithExpectedSize(16);

            // Maps employee id to stored row id. If an employee already has several stored rows,
            // the merge keeps the last one loaded, so only that id is treated as the employee's
            // row.
            Map<Long,Long> dbEmpIdMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(e->e.getLong("employee.id"),e->e.getLong("id"), (oldValue,newValue) -> newValue));
            // New records, with no id or id 0, clash whenever their employee already has any
            // stored row.
            Set<Long> empIdSet = dynamicObjectList.stream().filter(dynamicObject -> null == dynamicObject.get("id") || dynamicObject.getLong("id")==0)
                    .map(e->e.getLong("employee.id"))
                    .collect(Collectors.toSet());

            // Existing records clash when their employee's stored row is a different row. The
            // map's Long is unboxed against the primitive from getLong, so this compares values.
            // Example: record 12 for employee 3 is flagged while the map holds 11, and passes when
            // it holds 12.
            Set<Long> existingClashEmpIdSet = dynamicObjectList.stream()
                    .filter(dynamicObject -> (null != dynamicObject.get("id") && dynamicObject.getLong("id") != 0)
                            && dbEmpIdMap.get(dynamicObject.getLong("employee.id"))!=null
                            &&  dbEmpIdMap.get(dynamicObject.getLong("employee.id"))!=dynamicObject.getLong("id"))
                    .map(e->e.getLong("employee.id"))
                    .collect(Collectors.toSet());

            // Duplicates are found against stored rows, and between new records of one employee in
            // the batch.
            errorEmpIdSet.addAll(dbEmpIdMap.keySet().stream().filter(empIdSet::contains).collect(Collectors.toSet()));
            Set<Long> newEmpIdSet = Sets.newHashSetWithExpectedSize(16);
            errorEmpIdSet.addAll(dynamicObjectList.stream().filter(dynamicObject -> null == dynamicObject.get("id") || dynamicObject.getLong("id")==0)
                    .map(e->e.getLong("employee.id")).filter(empId -> !newEmpIdSet.add(empId)).collect(Collectors.toSet()));
            errorEmpIdSet.addAll(existingClashEmpIdSet);

            // 添加错误信息
            for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
                // The error goes on every batch record of a flagged employee, including one that
                // on its own would have passed.
                if (errorEmpIdSet.contains(dynamicObject.getLong("employee.id"))) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("当前信息组已存在数据，不允许新增。",
                            "SingleFormSaveValidator_0", "hrmp-hrpi-opplugin"));
                }
            }
        }
    }
}
