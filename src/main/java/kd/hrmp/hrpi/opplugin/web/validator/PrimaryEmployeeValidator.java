/*
 * Checks the primary-employee flag when employee records are saved or confirmed as changed.
 * validatePrimaryEmployee collects the global persons of the batch and of each record's old
 * employee, then loads their current, active, undeleted employees. From these it builds two sets:
 * numbers of stored non-primary employees, and, depending on the operation key, numbers that break
 * the one-primary rule. validateAndAddErrorMessages then matches batch records by number against
 * both sets. It adds errors for a missing flag or a broken rule, and a warning when a stored
 * non-primary employee is being made primary.
 */
package kd.hrmp.hrpi.opplugin.web.validator;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.infrastructure.utils.QFilterUtil;

/**
 * 员工表保存的主员工校验器
 */
public final class PrimaryEmployeeValidator extends AbstractValidator {
    private static final String OLDEMPLOYEE_GLOBALPERSON_ID = "oldemployee.globalperson.id";
    private static final String CONFIRM_CHANGE_OPERATION = "confirmchange";

    @Override
    public Set<String> preparePropertys() {
        Set<String> propertySet = super.preparePropertys();
        propertySet.add("id");
        propertySet.add("isprimary");
        propertySet.add("primaryemployee");
        propertySet.add("oldempnumber");
        propertySet.add("oldemployee");
        return propertySet;
    }

    @Override
    public void validate() {
        //获取表单中的员工
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        List<DynamicObject> dynamicObjectList = Arrays.stream(extendedDataEntities)
            .map(ExtendedDataEntity::getDataEntity)
            .collect(Collectors.toList());

        validatePrimaryEmployee(extendedDataEntities, dynamicObjectList);
    }


    private void validatePrimaryEmployee(ExtendedDataEntity[] extendedDataEntities, List<DynamicObject> dynamicObjectList) {
        // 检查输入数据的有效性
        if (extendedDataEntities == null || dynamicObjectList == null) {
            // Null inputs raise an exception instead of producing a validation message.
            throw new IllegalArgumentException("Input data cannot be null.");
        }

        Set<String> errorNumberSet = Sets.newLinkedHashSet();

        // 从动态对象列表中提取全局人ID集合
        Set<Long> globalPersonIdSet = extractGlobalPersonIds(dynamicObjectList);

        // 加载全局人的员工数据
        DynamicObject[] dynamicObjects = loadPrimaryEmployeeData(globalPersonIdSet);

        // 提取非主员工的员工编号
        Set<String> notPrimaryNumberSet = extractNotPrimaryNumbers(dynamicObjects);

        // 更新错误员工代码 Set
        updateErrorNumberSet(dynamicObjectList, dynamicObjects, errorNumberSet, notPrimaryNumberSet);

        // 检验数据并添加错误消息
        validateAndAddErrorMessages(extendedDataEntities, errorNumberSet, notPrimaryNumberSet);
    }

    private Set<Long> extractGlobalPersonIds(List<DynamicObject> dynamicObjectList) {
        Set<Long> globalPersonIdSet = dynamicObjectList.stream()
                .filter(dynamicObject -> dynamicObject.getLong("globalperson.id") != 0)
                .map(dynamicObject -> dynamicObject.getLong("globalperson.id"))
                .collect(Collectors.toSet());

        Set<Long> oldGlobalPersonIdSet = dynamicObjectList.stream()
                .filter(dynamicObject -> dynamicObject.get("oldemployee") != null && dynamicObject.getLong(OLDEMPLOYEE_GLOBALPERSON_ID) != 0)
                .map(dynamicObject -> dynamicObject.getLong(OLDEMPLOYEE_GLOBALPERSON_ID))
                .collect(Collectors.toSet());
        // Adding the old employee's global person loads employees of the person a record is moving
        // from as well as the one it now belongs to.
        globalPersonIdSet.addAll(oldGlobalPersonIdSet);
        return globalPersonIdSet;
    }


    private DynamicObject[] loadPrimaryEmployeeData(Set<Long> globalPersonIdSet) {
        QFilter qFilter = new QFilter("globalperson.id", "in", globalPersonIdSet);
        // Only versions that are current, have data status 1 and are not deleted count as the
        // stored state.
        qFilter.and(new QFilter("iscurrentversion", "=", true));
        qFilter.and(new QFilter("datastatus", "=", "1"));
        qFilter.and(QFilterUtil.buildNotDeletedQFilter());

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrpi_employee");
        return hrBaseServiceHelper.load("id,globalperson.id,isprimary,number", new QFilter[]{qFilter});
    }

    /**
     * Same filters as loadPrimaryEmployeeData but keyed by boid; it is used only for the
     * confirmchange operation.
     */
    private DynamicObject[] loadPrimaryEmployeeDataByBoId(Set<Long> boIdSet) {
        QFilter qFilter = new QFilter("boid", "in", boIdSet);
        qFilter.and(new QFilter("iscurrentversion", "=", true));
        qFilter.and(new QFilter("datastatus", "=", "1"));
        qFilter.and(QFilterUtil.buildNotDeletedQFilter());

        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrpi_employee");
        return hrBaseServiceHelper.load("id,globalperson.id,isprimary,number", new QFilter[]{qFilter});
    }

    /**
     * Stored employees with no number are left out because all later matching is by number.
     */
    private Set<String> extractNotPrimaryNumbers(DynamicObject[] dynamicObjects) {
        return Arrays.stream(dynamicObjects)
                .filter(dynamicObject -> !dynamicObject.getBoolean("isprimary") && !StringUtils.isEmpty(dynamicObject.getString("number")))
                .map(dynamicObject -> dynamicObject.getString("number"))
                .collect(Collectors.toSet());
    }

    private  void updateErrorNumberSet(List<DynamicObject> dynamicObjectList,
                                       DynamicObject[] dynamicObjects,Set<String> errorNumberSet,
                                       Set<String> notPrimaryNumberSet) {
        // Under save, a non-primary record is flagged when its own global person has no stored
        // primary employee.
        if ("save".equals(this.getOperateKey())) {
            Set<Long> primaryGlobalPersonIdSet = Arrays.stream(dynamicObjects).filter(dynamicObject -> dynamicObject.getBoolean("isprimary"))
                    .map(t -> t.getLong("globalperson.id"))
                    .collect(Collectors.toSet());

            errorNumberSet.addAll(dynamicObjectList.stream()
                    .filter(dynamicObject -> this.needsErrorMessage(dynamicObject, primaryGlobalPersonIdSet))
                    .map(dynamicObject -> dynamicObject.getString("number"))
                    .collect(Collectors.toSet()));
        } else if (this.getOperateKey().equals(CONFIRM_CHANGE_OPERATION)) {
            // Under confirmchange, each record being set to non-primary is looked up by boid. If
            // its stored current version is primary, that stored number is flagged; for example, a
            // record with isprimary false whose stored version has isprimary true puts that number
            // into the error set. Other operation keys leave the set empty.
            Set<Long> boIdSet = dynamicObjectList.stream().filter(dynamicObject -> !dynamicObject.getBoolean("isprimary"))
                    .map(t -> t.getLong("boid"))
                    .collect(Collectors.toSet());
            DynamicObject[] changeDynamicObjects = loadPrimaryEmployeeDataByBoId(boIdSet);
            errorNumberSet.addAll(Arrays.stream(changeDynamicObjects).filter(dynamicObject -> dynamicObject.getBoolean("isprimary"))
                    .map(t -> t.getString("number"))
                    .collect(Collectors.toSet()));

        }
    }

    /**
     * True when the record is not primary and no stored employee of its global person is primary.
     * Example: one record for global person 7 with isprimary false, while every stored employee of
     * 7 is non-primary, gives true.
     */
    private boolean needsErrorMessage(DynamicObject dynamicObject, Set<Long> primaryGlobalPersonIdSet) {
        return !dynamicObject.getBoolean("isprimary") &&
                !primaryGlobalPersonIdSet.contains(dynamicObject.getLong("globalperson.id"));

    }
    private void validateAndAddErrorMessages(ExtendedDataEntity[] extendedDataEntities, Set<String> errorNumberSet, Set<String> notPrimaryNumberSet) {
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            boolean isError = false;
            // isprimary is read as a string here so that an unset flag shows as empty.
            if (StringUtils.isEmpty(dynamicObject.getString("isprimary"))) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("请按要求填写“主员工标识”。",
                        "PrimaryEmployeeValidator_0", "hrmp-hrpi-opplugin"));
                isError = true;
            }
            if (errorNumberSet.contains(dynamicObject.getString("number"))) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("同一时间下，必须有一个主员工。",
                        "PrimaryEmployeeValidator_1", "hrmp-hrpi-opplugin"));
                isError = true;
            }
            if (dynamicObject.getBoolean("isprimary")) {
                // The warning is skipped for a record that already got an error, so it only
                // accompanies an otherwise valid change from stored non-primary to primary.
                if (notPrimaryNumberSet.contains(dynamicObject.getString("number")) && !isError) {
                    String tips = ResManager.loadKDString("当前员工将设置为主员工", "EmployeeEmpNumberRepeatValidator_3", "APP_FORMPLUGIN");
                    this.addWarningMessage(extendedDataEntity, tips);
                }
            }
        }
    }

}
