/*
 * Contract for querying employment relation rows, either as arrays or as a single row.
 */
package kd.hrmp.hrpi.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.employee.service.impl.EmpEntRelDomainServiceImpl;

/**
 * description：雇佣关系领域服务
 */
public interface IEmpEntRelDomainService {

    /**
     * Returns a new implementation per call. The trial-period service reaches relation rows
     * through this.
     */
    static IEmpEntRelDomainService getInstance() {
        return new EmpEntRelDomainServiceImpl();
    }

    DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters);

    DynamicObject[] query(String selectFields, QFilter[] filters);

    DynamicObject queryOne(String selectFields, QFilter[] filters);
}
