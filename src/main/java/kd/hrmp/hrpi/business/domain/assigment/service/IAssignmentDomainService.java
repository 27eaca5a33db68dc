package kd.hrmp.hrpi.business.domain.assigment.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrpi.business.domain.assigment.service.impl.AssignmentDomainServiceImpl;

/**
 * description：组织分配领域服务
 */
public interface IAssignmentDomainService {

    static IAssignmentDomainService getInstance() {
        return new AssignmentDomainServiceImpl();
    }

    DynamicObject load(long id);
}
