/*
 * Rejects a contact record whose peremail already belongs to another contact row of a different
 * person who has not left. The batch's non-empty emails drive a first query of matching contact
 * rows. Their employees are mapped to global person ids, and those whose current relation has
 * ishired false are collected as left. A second query fetches matching rows without those left
 * employees and groups them by email. Each record is then compared against its group, skipping
 * rows of the same global person and its own row id.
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
 * 联系信息的邮箱唯一性校验
 */
public final class PerContactEmailUniqueValidator extends AbstractHRBizRuleBaseValidator{

    private static final Log LOGGER = LogFactory.getLog(PerContactEmailUniqueValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> propertySet = super.preparePropertys();
        propertySet.add("peremail");
        propertySet.add("employee");
        return propertySet;
    }

    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        //从扩展DataEntity提取单据体的Dy
        List<DynamicObject> dynamicObjectList = Arrays.stream(extendedDataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        // Null and empty emails are dropped here, so records without an email never enter a query
        // or the later comparison.
        Set<String> pereMailSet = dynamicObjectList.stream().filter(dy -> StringUtils.isNotEmpty(dy.getString("peremail")))
                .map(dy -> dy.getString("peremail")).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("peremail", "in", pereMailSet);
        DynamicObject[] perContactDys = IPerContactDomainService.getInstance().query("id,employee,peremail", new QFilter[]{qFilter});

        // No stored row shares any batch email, so nothing can clash and the remaining queries are
        // skipped.
        if (perContactDys == null || perContactDys.length < 1) {
            return;
        }

        // 提取员工ID的集合
        Set<Long> employeeIdSet = Arrays.stream(perContactDys).map(perContactDy -> perContactDy.getLong("employee.id")).collect(Collectors.toSet());
        // 根据ID集合，查询出人员信息表
        // The batch's own employees are looked up too, so each record's global person is known.
        QFilter employeeQFilter = new QFilter("id", "in", Sets.union(employeeIdSet, dynamicObjectList.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet())));
        DynamicObject[] employeeDys = IEmployeeDomainService.getInstance().query("id,globalperson", new QFilter[]{employeeQFilter});
        // Maps each employee to its global person, so several employee records of one person can
        // be recognised as the same owner later.
        Map<Long, Long> empGlobalPersonMap = Arrays.stream(employeeDys).collect(Collectors.toMap(employee -> employee.getLong("id"), employee -> employee.getLong("globalperson.id")));

        // 查询人事变动中的离职记录
        QFilter empEntRelQFilter = new QFilter("employee", "in", employeeIdSet);
        empEntRelQFilter.and(new QFilter("ishired", "=", Boolean.FALSE));
        empEntRelQFilter.and(new QFilter("iscurrentdata", "=", Boolean.TRUE));

        // Only relation rows that are current and not hired are returned; their employees become
        // the left set excluded below.
        DynamicObject[] empEntRelDys = IEmpEntRelDomainService.getInstance().query("id,employee", new QFilter[]{empEntRelQFilter});
        // 构造离职人员的id集合
        Set<Long> employeeLeaveIdSet = Sets.newHashSetWithExpectedSize(16);
        if (empEntRelDys != null && empEntRelDys.length > 0) {
            employeeLeaveIdSet = Arrays.stream(empEntRelDys).map(empEntRelDy -> empEntRelDy.getLong("employee.id")).collect(Collectors.toSet());
        }

        // 查询当前保存的邮箱是否已存在？（判断条件，查询邮箱相同的人员，查询该人员是否存在在职状态，对其进行校验，以及修改时的校验）
        QFilter perContactQFilter = new QFilter("employee", "not in", employeeLeaveIdSet);
        // This second query repeats the email match but drops rows of left employees, so an email
        // held only by someone who has left does not block a save.
        perContactQFilter.and(new QFilter("peremail", "in", pereMailSet));
        DynamicObject[] peremailDys = IPerContactDomainService.getInstance().query("id,employee,peremail", new QFilter[]{perContactQFilter});
        if (peremailDys == null || peremailDys.length < 1) {
            return;
        }

        // Rows are grouped by the exact email string, and only non-empty emails become keys.
        Map<String, List<DynamicObject>> errorPereMailMap = Arrays.stream(peremailDys).filter(dy -> StringUtils.isNotEmpty(dy.getString("peremail"))).collect(Collectors.groupingBy(dy -> dy.getString("peremail")));
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            //校验单据体数据
            String fieldValue = dynamicObject.getString("peremail");
            Long id = dynamicObject.getLong("id");
            if(dynamicObject.getLong("employee.id") == 0){
                LOGGER.info("EMPLOYEE_ID is null ,data id：{}", id);
            }
            if (errorPereMailMap.containsKey(fieldValue)) {
                List<DynamicObject> errorDyList = errorPereMailMap.get(fieldValue);
                if (!CollectionUtils.isEmpty(errorDyList)) {
                    Set<Long> errorEmployeeIdSet = errorDyList.stream().map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
                    // If the record's employee is not stored this is null, and then every
                    // matching employee with a known global person counts as different.
                    Long globalPersonId = empGlobalPersonMap.get(dynamicObject.getLong("employee.id"));
                    errorEmployeeIdSet = errorEmployeeIdSet.stream().filter(errorEmployeeId -> !Objects.equals(globalPersonId, empGlobalPersonMap.get(errorEmployeeId))).collect(Collectors.toSet());
                    Set<Long> idSet = errorDyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
                    // 编辑状态，查询出来的邮箱值总数一个， 需要拿到查询出来的，相比较ID，员工，邮箱三者，判断是否是同一条数据
                    // 添加校验，只校验非离职，且编辑时，不是当前数据
                    idSet.remove(id);
                    // Example: record id 10, employee 1 (global person 100), email a. The group
                    // holds row id 10 for employee 1 and row id 20 for employee 2 (global person
                    // 200). The employee set keeps {2} and the id set keeps {20}, so an error is
                    // added. If row 20 belonged to another employee of person 100, the employee
                    // set would be empty and the save would pass. The two sets are checked
                    // separately, not row by row.
                    if (!(errorEmployeeIdSet.size() == 0) && !(idSet.size() == 0)) {
                        // The field label comes from the validated sub-entity's property metadata,
                        // so the message shows the localized display name together with the
                        // duplicate value.
                        String pereMailFieldName = this.getValidateContext().getSubEntityType().getProperties().get("peremail").getDisplayName().getLocaleValue();
                        String errMsg = String.format(ResManager.loadKDString("“%1$s” 值 “%2$s” 已存在，请输入其他值。", "EmployeeValidator_1", "hrmp-hrpi-opplugin"), pereMailFieldName, fieldValue);
                        this.addErrorMessage(extendedDataEntity, errMsg);
                    }
                }
            }
        }
    }
}
