/*
 * Contract for reading employee rows and for mapping employees to their global person ids.
 */
package kd.hrmp.hrpi.business.domain.employee.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.employee.service.impl.EmployeeDomainServiceImpl;

/**
 * description：员工领域服务
 */
public interface IEmployeeDomainService {

    /**
     * Each call gives a fresh implementation with its own helper.
     */
    static IEmployeeDomainService getInstance() {
        return new EmployeeDomainServiceImpl();
    }

    DynamicObject[] query(String selectFields, QFilter[] filters);

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);

    /**
     * 员工id与其全局人员id（无全局人员的员工不在其中）
     */
    Map<Long, Long> queryEmployeeGlobalPersonIds(QFilter[] filters);
}
