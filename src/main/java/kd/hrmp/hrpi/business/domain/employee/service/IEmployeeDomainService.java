package kd.hrmp.hrpi.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.employee.service.impl.EmployeeDomainServiceImpl;

/**
 * description：人员领域服务
 */
public interface IEmployeeDomainService {

    static IEmployeeDomainService getInstance() {
        return new EmployeeDomainServiceImpl();
    }

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);

    DynamicObject[] query(String selectFields, QFilter[] filters);
}
