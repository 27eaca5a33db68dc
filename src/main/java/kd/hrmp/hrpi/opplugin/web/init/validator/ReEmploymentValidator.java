/*
 * Validates re-hire records before ReEmploymentSaveOp relinks them. A record needs a number or an
 * employee number, a stored employee under it, and a current version of the previous employee
 * (found by oldemployee, or by oldempnumber when oldemployee is empty) that has a global person.
 * The lookups use the trimmed values, like the save op's, and the first failing check adds a
 * fatal error and skips the record.
 */
package kd.hrmp.hrpi.opplugin.web.init.validator;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeDomainService;

public final class ReEmploymentValidator extends HRDataBaseValidator {

    private static final String HRPI_OP_BUNDLE = "hrmp-hrpi-opplugin";

    @Override
    public void validate() {
        Set<String> keys = new HashSet<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dyc = dataEntity.getDataEntity();
            keys.add(key(dyc, "number", "empnumber"));
            keys.add(key(dyc, "oldemployee", "oldempnumber"));
        }
        // 所有版本的员工，编号或工号命中即可
        DynamicObject[] employees = IEmployeeDomainService.getInstance().query("id,empnumber,number,globalperson,iscurrentversion",
            new QFilter("number", "in", keys).or(new QFilter("empnumber", "in", keys)).toArray());

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dyc = dataEntity.getDataEntity();
            String number = key(dyc, "number", "empnumber");
            if (HRStringUtils.isEmpty(number)) {
                // 编号和工号不能同时为空。
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("编号和工号不能同时为空。", "ReEmploymentValidator_1", HRPI_OP_BUNDLE, new Object[0]));
                continue;
            }
            if (matches(employees, dyc, "number", "empnumber").findAny().isEmpty()) {
                // 员工不存在
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("员工%1$s不存在。", "ReEmploymentValidator_2", HRPI_OP_BUNDLE, new Object[]{number}));
                continue;
            }
            String oldEmployee = key(dyc, "oldemployee", "oldempnumber");
            DynamicObject preEmployee = matches(employees, dyc, "oldemployee", "oldempnumber")
                .filter(employee -> employee.getBoolean("iscurrentversion")).findFirst().orElse(null);
            if (preEmployee == null) {
                // 上期员工没有当前版本
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("上期员工%1$s不存在当前版本。", "ReEmploymentValidator_3", HRPI_OP_BUNDLE, new Object[]{oldEmployee}));
            } else if (preEmployee.getDynamicObject("globalperson") == null) {
                // 上期员工没有全局人员
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("上期员工%1$s的全局人员不能为空。", "ReEmploymentValidator_4", HRPI_OP_BUNDLE, new Object[]{oldEmployee}));
            }
        }
    }

    /**
     * 编号优先，编号为空时取工号，与保存时的取值一致
     */
    private static String key(DynamicObject dyc, String numberField, String empNumberField) {
        String number = StringUtils.trimToEmpty(dyc.getString(numberField));
        return HRStringUtils.isEmpty(number) ? StringUtils.trimToEmpty(dyc.getString(empNumberField)) : number;
    }

    /**
     * 与数据的编号（为空时工号）相同的员工：编号对应员工的 number，工号对应 empnumber
     */
    private static Stream<DynamicObject> matches(DynamicObject[] employees, DynamicObject dyc, String numberField, String empNumberField) {
        boolean byNumber = HRStringUtils.isNotEmpty(StringUtils.trimToEmpty(dyc.getString(numberField)));
        String value = key(dyc, numberField, empNumberField);
        return Stream.of(employees).filter(employee -> HRStringUtils.equals(value, employee.getString(byNumber ? "number" : "empnumber")));
    }
}
