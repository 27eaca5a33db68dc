/*
 * Implements employment relation queries by passing each call to a helper bound to hrpi_empentrel.
 */
package kd.hrmp.hrpi.business.domain.employee.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpEntRelDomainService;

/**
 * description：雇佣关系领域服务实现
 */
public class EmpEntRelDomainServiceImpl implements IEmpEntRelDomainService {

    /**
     * The helper is per instance, and getInstance builds a new instance each time, so no helper
     * state is carried between callers.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empentrel");

    @Override
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return helper.queryOriginalArray(selectFields, filters);
    }

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return helper.query(selectFields, filters);
    }

    @Override
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        // Unlike query, this returns one row rather than an array.
        return helper.queryOne(selectFields, filters);
    }
}
