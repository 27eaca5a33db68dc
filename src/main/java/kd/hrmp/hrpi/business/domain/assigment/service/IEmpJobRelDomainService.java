/*
 * Contract for loading job-rank relation rows that match filters.
 */
package kd.hrmp.hrpi.business.domain.assigment.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.assigment.service.impl.EmpJobRelDomainServiceImpl;

/**
 * description：职级职等领域服务
 */
public interface IEmpJobRelDomainService {

    /**
     * Returns a new implementation on every call.
     */
    static IEmpJobRelDomainService getInstance() {
        return new EmpJobRelDomainServiceImpl();
    }

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);
}
