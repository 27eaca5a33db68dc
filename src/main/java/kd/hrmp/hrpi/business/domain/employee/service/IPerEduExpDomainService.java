package kd.hrmp.hrpi.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.employee.service.impl.PerEduExpDomainServiceImpl;

/**
 * description：教育经历领域服务
 */
public interface IPerEduExpDomainService {

    static IPerEduExpDomainService getInstance() {
        return new PerEduExpDomainServiceImpl();
    }

    DynamicObject[] query(String selectFields, QFilter[] filters);
}
