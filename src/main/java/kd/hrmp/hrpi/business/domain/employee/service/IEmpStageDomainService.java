/*
 * Contract for querying employment stage rows, with or without a sort order.
 */
package kd.hrmp.hrpi.business.domain.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.employee.service.impl.EmpStageDomainServiceImpl;

/**
 * description：人员雇佣领域服务
 */
public interface IEmpStageDomainService {

    static IEmpStageDomainService getInstance() {
        return new EmpStageDomainServiceImpl();
    }

    DynamicObject[] query(String selectFields, QFilter[] filters);

    /**
     * orderBy is passed through as the sort order of the query.
     */
    DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy);
}
