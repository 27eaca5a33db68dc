/*
 * Implements employee reads on a helper bound to hrpi_employee. The global person map is built
 * from a query that selects only the id and the global person reference.
 */
package kd.hrmp.hrpi.business.domain.employee.service.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeDomainService;

/**
 * description：员工领域服务实现
 */
public class EmployeeDomainServiceImpl implements IEmployeeDomainService {

    /**
     * Each instance owns its own helper.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employee");

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return helper.query(selectFields, filters);
    }

    @Override
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return helper.loadDynamicObjectArray(filters);
    }

    @Override
    public Map<Long, Long> queryEmployeeGlobalPersonIds(QFilter[] filters) {
        // Employees with a global person id of 0 are left out. A repeated employee id keeps the
        // later row, and HashMap gives no key order. Example: rows (1, 5) and (2, 0) yield {1=5}.
        return Arrays.stream(helper.query("id,globalperson", filters))
                .filter(employee -> employee.getLong("globalperson.id") != 0L)
                .collect(Collectors.toMap(employee -> employee.getLong("id"), employee -> employee.getLong("globalperson.id"),
                        (oldValue, newValue) -> newValue, HashMap::new));
    }
}
