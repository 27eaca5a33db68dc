package kd.hrmp.hrpi.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.employee.service.impl.EmployeeDomainServiceImpl;

/**
 * description：员工领域服务
 */
public interface IEmployeeDomainService {

    static IEmployeeDomainService getInstance() {
        return new EmployeeDomainServiceImpl();
    }

    DynamicObject[] query(String selectFields, QFilter[] filters);
}
