/*
 * Contract for querying personal credential rows by filters with a field list.
 */
package kd.hrmp.hrpi.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.employee.service.impl.PerCreDomainServiceImpl;

/**
 * description：个人证件领域服务
 */
public interface IPerCreDomainService {

    static IPerCreDomainService getInstance() {
        return new PerCreDomainServiceImpl();
    }

    DynamicObject[] query(String selectFields, QFilter[] filters);
}
