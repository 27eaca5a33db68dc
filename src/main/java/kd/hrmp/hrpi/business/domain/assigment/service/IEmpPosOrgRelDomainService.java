/*
 * Contract for position relation rows: loading by an id set, querying by filters, and creating a
 * blank row.
 */
package kd.hrmp.hrpi.business.domain.assigment.service;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.assigment.service.impl.EmpPosOrgRelDomainServiceImpl;

/**
 * description：任职经历领域服务
 */
public interface IEmpPosOrgRelDomainService {

    /**
     * Each call builds a new implementation with its own helper.
     */
    static IEmpPosOrgRelDomainService getInstance() {
        return new EmpPosOrgRelDomainServiceImpl();
    }

    /**
     * 按ID加载任职经历
     */
    DynamicObject[] queryEmpPosOrgRels(Set<Long> ids);

    DynamicObject[] query(String selectFields, QFilter[] filters);

    DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters);

    /**
     * The new row is blank and unsaved until a caller saves it.
     */
    DynamicObject generateEmptyDynamicObject();
}
