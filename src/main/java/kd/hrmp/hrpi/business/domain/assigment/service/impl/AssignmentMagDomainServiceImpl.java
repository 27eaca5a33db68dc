/*
 * Implements the assignment management domain service by passing both calls to a helper bound to
 * hrpi_assignmentmag.
 */
package kd.hrmp.hrpi.business.domain.assigment.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domain.assigment.service.IAssignmentMagDomainService;

/**
 * description：组织分配管理领域服务实现
 */
public class AssignmentMagDomainServiceImpl implements IAssignmentMagDomainService {

    /**
     * This helper is created per instance, and this class keeps no other state.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_assignmentmag");

    @Override
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return helper.queryOriginalArray(selectFields, filters);
    }

    @Override
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        // Unlike queryOriginalArray above, this call passes no field list.
        return helper.loadDynamicObjectArray(filters);
    }
}
