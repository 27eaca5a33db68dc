/*
 * Rejects a contact record whose phone is already held by another contact row of a different
 * person who has not left. Matching rows for the batch's non-empty phone numbers are queried and
 * their employees mapped to global person ids. Employees whose current relation has ishired false
 * are gathered and excluded in a second query. The surviving rows are grouped by phone, and each
 * record is checked against its group, ignoring its own row id and rows of the same global person.
 */
package kd.hrmp.hrpi.opplugin.web.validator.attach;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.config.client.util.StringUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpEntRelDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.IPerContactDomainService;

/**
 * 联系信息的手机号唯一性校验
 *
 */

public final class PerContactPhoneUniqueValidator extends AbstractHRBizRuleBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(PerContactPhoneUniqueValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> propertySet = super.preparePropertys();
        propertySet.add("phone");
        propertySet.add("employee");
        return propertySet;
    }

    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        //从扩展DataEntity提取单据体的Dy
        List<DynamicObject> dynamicObjectList = Arrays.stream(extendedDataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        // Records with a null or empty phone are left out of every query and are never matched
        // later.
        Set<String> phoneSet = dynamicObjectList.stream().filter(dy -> StringUtils.isNotEmpty(dy.getString("phone")))
                .map(dy -> dy.getString("phone")).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("phone", "in", phoneSet);
        // 查出数据库中，手机号相同的数据
        DynamicObject[] perContactDys = IPerContactDomainService.getInstance().query("id,employee,phone", new QFilter[]{qFilter});

        // Without any stored row sharing a batch phone there is nothing to compare, so the later
        // queries are not run.
        if (perContactDys == null || perContactDys.length < 1) {
            return;
        }

        // 提取员工ID的集合
        Set<Long> employeeIdSet = Arrays.stream(perContactDys).map(perContactDy -> perContactDy.getLong("employee.id")).collect(Collectors.toSet());
        // 根据ID集合，查询出人员信息表
        // The batch's own employees are looked up too, so each record's global person is known.
        QFilter employeeQFilter = new QFilter("id", "in", Sets.union(employeeIdSet, dynamicObjectList.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet())));
        DynamicObject[] employeeDys = IEmployeeDomainService.getInstance().query("id,globalperson", new QFilter[]{employeeQFilter});
        // The employee-to-global-person map lets two employee records of the same person share a
        // phone without an error.
        Map<Long, Long> empGlobalPersonMap = Arrays.stream(employeeDys).collect(Collectors.toMap(employee -> employee.getLong("id"), employee -> employee.getLong("globalperson.id")));

        // 查询人事变动中的离职记录，查询当前生效的
        QFilter empEntRelQFilter = new QFilter("employee", "in", employeeIdSet);
        empEntRelQFilter.and(new QFilter("ishired", "=", Boolean.FALSE));
        empEntRelQFilter.and(new QFilter("iscurrentdata", "=", Boolean.TRUE));
        // The result lists employees whose relation row now in force is marked not hired.
        DynamicObject[] empEntRelDys = IEmpEntRelDomainService.getInstance().query("id,employee", new QFilter[]{empEntRelQFilter});
        // 构造离职人员的id集合
        Set<Long> employeeLeaveIdSet = Sets.newHashSetWithExpectedSize(16);
        if (empEntRelDys != null && empEntRelDys.length > 0) {
            employeeLeaveIdSet = Arrays.stream(empEntRelDys).map(empEntRelDy -> empEntRelDy.getLong("employee.id")).collect(Collectors.toSet());
        }

        // 查询当前保存的手机号是否已存在？（判断条件，查询手机号相同的人员，查询该人员是否存在在职状态，对其进行校验，以及修改时的校验）
        QFilter perContactQFilter = new QFilter("employee", "not in", employeeLeaveIdSet);
        // Rows of those left employees are dropped from the second match, so a phone still stored
        // for someone who left does not block the save.
        perContactQFilter.and(new QFilter("phone", "in", phoneSet));
        DynamicObject[] phoneDys = IPerContactDomainService.getInstance().query("id,employee,phone", new QFilter[]{perContactQFilter});
        if (phoneDys == null || phoneDys.length < 1) {
            return;
        }
        Map<String, List<DynamicObject>> errorPhoneMap = Arrays.stream(phoneDys).filter(dy -> StringUtils.isNotEmpty(dy.getString("phone"))).collect(Collectors.groupingBy(dy -> dy.getString("phone")));
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            //校验单据体数据
            String fieldValue = dynamicObject.getString("phone");
            Long id = dynamicObject.getLong("id");
            if(dynamicObject.getLong("employee.id") == 0){
                LOGGER.info("EMPLOYEE_ID is null,data id：{}", id);
            }
            // Lookup is by exact phone string; the map holds only non-empty keys.
            if (errorPhoneMap.containsKey(fieldValue)) {
                List<DynamicObject> errorDyList = errorPhoneMap.get(fieldValue);
                if (!CollectionUtils.isEmpty(errorDyList)) {
                    Set<Long> errorEmployeeIdSet = errorDyList.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
                    // A record whose employee is not stored gets null here, which differs from
                    // every known global person id.
                    Long globalPersonId = empGlobalPersonMap.get(dynamicObject.getLong("employee.id"));
                    errorEmployeeIdSet = errorEmployeeIdSet.stream().filter(errorEmployeeId -> !Objects.equals(globalPersonId, empGlobalPersonMap.get(errorEmployeeId))).collect(Collectors.toSet());
                    Set<Long> idSet = errorDyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
                    // 编辑状态，查询出来的手机号值总数一个， 需要拿到查询出来的，相比较ID，员工，手机号三者，判断是否是同一条数据
                    // 添加校验，只校验非离职，且编辑时，不是当前数据
                    idSet.remove(id);
                    // Both sets must be non-empty: there must be another row id besides the
                    // record's own, and an employee of another person. Example: record id 5 with
                    // phone p for employee 3, and group rows id 5 and id 8, both for employee 3.
                    // The employee set is empty, so no error is raised even though row 8 exists.
                    if (!(errorEmployeeIdSet.size() == 0) && !(idSet.size() == 0)) {
                        // The message names only the phone field's localized label, not the
                        // clashing value.
                        String phoneFieldName = this.getValidateContext().getSubEntityType().getProperties().get("phone").getDisplayName().getLocaleValue();
                        String errMsg = String.format(ResManager.loadKDString("“%1$s”已存在，请修改。", "PerContactPhoneUniqueValidator_1", "hrmp-hrpi-opplugin"), phoneFieldName);
                        this.addErrorMessage(extendedDataEntity, errMsg);
                    }
                }
            }
        }
    }
}
