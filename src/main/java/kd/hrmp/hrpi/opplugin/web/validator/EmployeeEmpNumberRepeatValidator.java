/*
 * Flags employee numbers that clash in time with another stored employee holding the same number.
 * The batch goes to IEmployeeApplicationService to fetch stored employees by number. The hired
 * employment relations of both batch and stored employees are then read in one query.
 * calculateErrorEmpNumber compares, per number, each batch employee's relation period with that of
 * every other stored employee with the number, and collects the clashing numbers into a set.
 * validate then turns that set into an error on every batch record carrying such a number, and
 * either query returning nothing ends validation with no errors.
 */
package kd.hrmp.hrpi.opplugin.web.validator;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpEntRelDomainService;
import kd.hrmp.hrpi.common.constants.CommonConstants;
import kd.hrmp.hrpi.common.util.DateUtil;

/**
 * description: 校验器用于校验在职员工工号不允许有重复
 *
 */
public final class EmployeeEmpNumberRepeatValidator extends AbstractHRBizRuleBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(EmployeeEmpNumberRepeatValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> propertySet = super.preparePropertys();
        propertySet.add("boid");
        propertySet.add("id");
        propertySet.add("globalperson");
        propertySet.add("number");
        propertySet.add("empnumber");
        propertySet.add("isprimary");
        propertySet.add("primaryemployee");
        return propertySet;
    }

    @Override
    public void validate() {
        // Filled only by calculateErrorEmpNumber; it holds numbers, not records, so every batch
        // record sharing a flagged number is rejected.
        Set<String> errorEmpNumberSet = Sets.newHashSetWithExpectedSize(16);

        //获取表单中的员工
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        List<DynamicObject> dynamicObjectList = Arrays.stream(extendedDataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());

        // 根据工号查询数据库员工信息
        IEmployeeApplicationService employeeApplicationService = IEmployeeApplicationService.getInstance();
        DynamicObject[] employeeDys = employeeApplicationService.queryEmployeeByEmpNumber(dynamicObjectList);
        if (employeeDys == null || employeeDys.length == 0) {
            LOGGER.info("employeeDys is null");
            return;
        }
        Set<Long> empDbIdSet = Arrays.stream(employeeDys)
                .map(e -> e.getLong("id"))
                .collect(Collectors.toSet());
        // Records with id 0 are left out here. calculateErrorEmpNumber looks such a record up by
        // its boid instead, so it finds relations only if that boid is also among the stored ids
        // added next.
        List<Long> employeeIdList = dynamicObjectList.stream()
                .filter(ex -> ex.getLong("id") != 0)
                .map(e -> e.getLong("id"))
                .collect(Collectors.toList());
        // Merging both id sets lets one relation query serve both sides of the comparison.
        employeeIdList.addAll(empDbIdSet);

        // 根据工号分组
        Map<String, List<DynamicObject>> empNumberDbMap = Arrays.stream(employeeDys)
                .collect(Collectors.groupingBy(dy -> dy.getString("empnumber")));

        //查询任职记录
        QFilter qFilter = new QFilter("employee", "in", employeeIdList);
        // Only hired relations are read, so an employee with no hired relation never takes part in
        // a clash.
        qFilter.and(new QFilter("ishired", "=", true));
        DynamicObject[] empEntRelDys = IEmpEntRelDomainService.getInstance().query("id,employee,startdate,enddate", new QFilter[]{qFilter});
        if (empEntRelDys == null || empEntRelDys.length == 0) {
            LOGGER.info("empEntRelDys is null");
            return;
        }

        calculateErrorEmpNumber(errorEmpNumberSet, dynamicObjectList, empNumberDbMap, empEntRelDys);

        if (errorEmpNumberSet.size() == 0
        ) {
            return;
        }

        // 添加工号错误信息
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            if (errorEmpNumberSet.contains(dynamicObject.getString("empnumber"))) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("工号不允许重复。",
                        "EmployeeEmpNumberRepeatValidator_1", "hrmp-hrpi-opplugin"));
            }
        }
    }


    /**
     * Groups the relations by employee id and the batch by number. For each batch employee it then
     * compares its first hired relation with the first hired relation of every other stored
     * employee sharing its number. Example: batch employee 5 has number A and stored employees 5
     * and 9 have A; 5 is skipped as itself, and A is flagged when 9's period clashes with 5's.
     */
    private void calculateErrorEmpNumber(Set<String> errorEmpNumberSet, List<DynamicObject> dynamicObjectList, Map<String, List<DynamicObject>> empNumberDbMap, DynamicObject[] empEntRelDys) {
        Map<Long, List<DynamicObject>> empEntRelMap = Arrays.stream(empEntRelDys)
                .collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));

        Map<String, List<DynamicObject>> empNumberMap = dynamicObjectList.stream()
                .collect(Collectors.groupingBy(dy -> dy.getString("empnumber")));
        // 遍历表单中的员工信息
        for (Map.Entry<String, List<DynamicObject>> entry : empNumberMap.entrySet()) {
            String empNumber = entry.getKey();
            List<DynamicObject> employeeValueList = entry.getValue();
            List<DynamicObject> employeeDbList = empNumberDbMap.get(empNumber);
            // Stays empty when no stored employee has this number, so the inner loop does nothing
            // and the number passes.
            Set<Long> employeeDbIdSet = Sets.newHashSetWithExpectedSize(16);
            if (!CollectionUtils.isEmpty(employeeDbList)) {
                employeeDbIdSet = employeeDbList.stream()
                        .filter(emp -> (!ObjectUtils.isEmpty(emp)) && emp.getLong("id") != 0)
                        .map(e -> e.getLong("id"))
                        .collect(Collectors.toSet());
            }

            for (DynamicObject employeeValue : employeeValueList) {
                boolean isRepeat = false;

                // 获取表单中的员工和任职记录信息
                Long employeeId = employeeValue.getLong("id") == 0L ? employeeValue.getLong("boid") : employeeValue.getLong("id");
                // employeeId is the record's id, or its boid when id is 0. A record without a
                // hired relation under that key cannot clash and is skipped.
                List<DynamicObject> empEntRelList = empEntRelMap.get(employeeId);
                if (CollectionUtils.isEmpty(empEntRelList)) {continue;}
                // Only the first relation returned is compared, both here and for the stored
                // employees below.
                DynamicObject empEntRel = empEntRelList.get(0);
                Date startDate = empEntRel.getDate("startdate");
                Date endDate = empEntRel.getDate("enddate");

                // 遍历数据库员工信息
                for (Long employeeDbId : employeeDbIdSet) {
                    // Skipping the stored copy of the same employee keeps a re-saved record from
                    // clashing with itself.
                    if (employeeDbId.equals(employeeId)) {continue;}
                    List<DynamicObject> empEntRelDyList = empEntRelMap.get(employeeDbId);
                    if (null == empEntRelDyList || empEntRelDyList.size() == 0) {
                        LOGGER.info("empEntRelDyList is null, employeeId is {}", employeeDbId);
                        continue;
                    }
                    DynamicObject empEntRelDy = empEntRelDyList.get(0);
                    Date empEntRelStartDate = empEntRelDy.getDate("startdate");
                    Date empEntRelEndDate = empEntRelDy.getDate("enddate");

                    // With no end date on the batch relation, a clash is any result of
                    // HRDateTimeUtils.getElapsedTime for the start date within the stored period
                    // other than CommonConstants.LONG_HUNDRED. Otherwise a clash is
                    // DateUtil.diffTime returning true for the two periods.
                    if (endDate == null) {
                        if (HRDateTimeUtils.getElapsedTime(empEntRelStartDate, empEntRelEndDate,
                                startDate) != CommonConstants.LONG_HUNDRED.longValue()) {
                            isRepeat = true;
                        }
                    } else if (DateUtil.diffTime(empEntRelStartDate, empEntRelEndDate, startDate, endDate)) {
                        isRepeat = true;
                    }
                }
                // 如果有重复，将工号添加到错误工号集合中
                if (isRepeat) {
                    // isRepeat is reset for each batch employee, but a number once added stays
                    // flagged for every record that carries it.
                    errorEmpNumberSet.add(empNumber);
                }
            }
        }
    }
}
