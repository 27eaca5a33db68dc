package kd.hrmp.hrpi.business.application.service.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpEntRelDomainService;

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
                firstEnterDates.merge(empEntRel.getLong("employee.id"), entryDate, (a, b) -> a.before(b) ? a : b);
            }
        }
        return firstEnterDates;
    }

    @Override
    public Map<Long, Boolean> checkEmployeeIsHired(Set<Long> employeeIds) {
        Map<Long, Boolean> hired = new HashMap<>(employeeIds.size());
        employeeIds.forEach(employeeId -> hired.put(employeeId, Boolean.FALSE));
        for (DynamicObject empEntRel : IEmpEntRelDomainService.getInstance().queryOriginalArray("employee",
                new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("iscurrentdata", "=", Boolean.TRUE),
                        new QFilter("ishired", "=", Boolean.TRUE)})) {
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
}
