/*
 * Implements employment stage queries on a helper bound to hrpi_empstage. Both overloads pass
 * through unchanged.
 */
package kd.hrmp.hrpi.business.domain.employee.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpStageDomainService;

/**
 * description：人员雇佣领域服务实现
 */
public class EmpStageDomainServiceImpl implements IEmpStageDomainService {

    /**
     * Each instance owns its helper.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empstage");

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return helper.query(selectFields, filters);
    }

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        // The sort order goes to the helper as given.
        return helper.query(selectFields, filters, orderBy);
    }
}
