/*
 * Contract for querying personal contact rows by filters with a chosen field list.
 */
package kd.hrmp.hrpi.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.employee.service.impl.PerContactDomainServiceImpl;

/**
 * description：联系信息领域服务
 */
public interface IPerContactDomainService {

    /**
     * Returns a new implementation on every call.
     */
    static IPerContactDomainService getInstance() {
        return new PerContactDomainServiceImpl();
    }

    DynamicObject[] query(String selectFields, QFilter[] filters);
}
