/*
 * Contract for reading assignment rows by filters, as raw arrays, or one row by id.
 */
package kd.hrmp.hrpi.business.domain.assigment.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.assigment.service.impl.AssignmentDomainServiceImpl;

/**
 * description：组织分配领域服务
 */
public interface IAssignmentDomainService {

    /**
     * Every call returns a new implementation instance, and nothing is cached.
     */
    static IAssignmentDomainService getInstance() {
        return new AssignmentDomainServiceImpl();
    }

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);

    DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters);

    DynamicObject load(long id);
}
