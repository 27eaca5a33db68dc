package kd.hrmp.hrpi.business.application.service.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpEntRelDomainService;

/**
 * description：员工应用服务实现
 */
public class EmployeeApplicationServiceImpl implements IEmployeeApplicationService {

    @Override
    public Map<Long, Date> queryFirstEnterDate(Set<Long> employeeIds) {
        Map<Long, Date> firstEnterDateMap = new HashMap<>(employeeIds.size());
        DynamicObject[] empEntRelDys = IEmpEntRelDomainService.getInstance().queryOriginalArray("employee.id,startdate",
                new QFilter[]{new QFilter("employee", "in", employeeIds)});
        for (DynamicObject empEntRelDy : empEntRelDys) {
            Date startDate = empEntRelDy.getDate("startdate");
            if (startDate != null) {
                firstEnterDateMap.merge(empEntRelDy.getLong("employee.id"), startDate, (d1, d2) -> d1.before(d2) ? d1 : d2);
            }
        }
        return firstEnterDateMap;
    }
}
