/*
 * Implements employee lookups over hrpi_employee, and over employment relations from
 * IEmpEntRelDomainService for entry dates and hired status. Each uniqueness check collects the
 * non-empty values of one field from the form employees and runs one query. It then compares by
 * empnumber against current, undeleted versions, or by number against stored rows whose business
 * id differs, with boId falling back to id when boid is zero.
 */
package kd.hrmp.hrpi.business.application.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpEntRelDomainService;
import kd.hrmp.hrpi.business.infrastructure.utils.QFilterUtil;

/**
 * description：员工应用服务实现
 */
public class EmployeeApplicationServiceImpl implements IEmployeeApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employee");

    @Override
    public Map<Long, Date> queryFirstEnterDate(Set<Long> employeeIds) {
        Map<Long, Date> firstEnterDates = new HashMap<>(employeeIds.size());
        for (DynamicObject empEntRel : IEmpEntRelDomainService.getInstance().queryOriginalArray("employee,entrydate",
                new QFilter("employee", "in", employeeIds).toArray())) {
            Date entryDate = empEntRel.getDate("entrydate");
            if (entryDate != null) {
                // merge keeps the earlier date, so relations entered at D1 and then an earlier D0
                // leave D0; relations without an entry date are skipped, so an employee whose
                // relations all lack one is absent.
                firstEnterDates.merge(empEntRel.getLong("employee.id"), entryDate, (a, b) -> a.before(b) ? a : b);
            }
        }
        return firstEnterDates;
    }

    @Override
    public Map<Long, Boolean> checkEmployeeIsHired(Set<Long> employeeIds) {
        Map<Long, Boolean> hired = new HashMap<>(employeeIds.size());
        // Every requested id starts as false, so employees without a current hired relation still
        // get an entry.
        employeeIds.forEach(employeeId -> hired.put(employeeId, Boolean.FALSE));
        for (DynamicObject empEntRel : IEmpEntRelDomainService.getInstance().queryOriginalArray("employee",
                new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("iscurrentdata", "=", Boolean.TRUE),
                        new QFilter("ishired", "=", Boolean.TRUE)})) {
            // Several matching relations for one employee just set true again.
            hired.put(empEntRel.getLong("employee.id"), Boolean.TRUE);
        }
        return hired;
    }

    @Override
    public DynamicObject[] queryEmployee(String selectFields, QFilter[] filters) {
        return helper.query(selectFields, filters);
    }

    @Override
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return helper.loadDynamicObjectArray(filters);
    }

    @Override
    public DynamicObject[] queryEmployeeByEmpNumber(List<DynamicObject> employees) {
        // values drops null and empty numbers, so form employees without one never match.
        QFilter filter = new QFilter("empnumber", "in", values(employees, "empnumber"));
        filter.and(new QFilter("iscurrentversion", "=", true));
        filter.and(QFilterUtil.buildNotDeletedQFilter());
        return helper.query("id,empnumber", new QFilter[]{filter});
    }

    @Override
    public Set<String> validateNumberUnique(List<DynamicObject> employees) {
        // No version or deletion filter is applied here, so every stored row with the same number
        // is compared.
        DynamicObject[] stored = helper.query("id,boid,number", new QFilter[]{new QFilter("number", "in", values(employees, "number"))});
        return employees.stream()
                .filter(employee -> Arrays.stream(stored).anyMatch(dy -> HRStringUtils.equals(dy.getString("number"), employee.getString("number"))
                        && boId(dy) != boId(employee)))
                .map(employee -> employee.getString("number"))
                .collect(Collectors.toSet());
    }

    private static Set<String> values(List<DynamicObject> employees, String field) {
        // Null and empty values are dropped, and duplicates collapse in the set.
        return employees.stream().map(employee -> employee.getString(field)).filter(HRStringUtils::isNotEmpty).collect(Collectors.toSet());
    }

    /** 员工的业务ID：boid，未设置时为 id */
    private static long boId(DynamicObject employee) {
        // getLong is read twice, and zero is the only value treated as unset.
        return employee.getLong("boid") != 0 ? employee.getLong("boid") : employee.getLong("id");
    }
}
