package kd.hrmp.hrpi.business.domain.employee.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeDomainService;

/**
 * description：员工领域服务实现
 */
public class EmployeeDomainServiceImpl implements IEmployeeDomainService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employee");

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return helper.query(selectFields, filters);
    }
}
