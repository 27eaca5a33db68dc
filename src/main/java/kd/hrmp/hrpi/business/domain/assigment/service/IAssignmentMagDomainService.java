/*
 * Contract for reading assignment management rows, either with a chosen field list or as loaded
 * objects.
 */
package kd.hrmp.hrpi.business.domain.assigment.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.assigment.service.impl.AssignmentMagDomainServiceImpl;

/**
 * description：组织分配管理领域服务
 */
public interface IAssignmentMagDomainService {

    /**
     * Each call creates a new implementation, so callers share no state.
     */
    static IAssignmentMagDomainService getInstance() {
        return new AssignmentMagDomainServiceImpl();
    }

    DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters);

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);
}
