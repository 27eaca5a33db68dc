/*
 * Implements job-rank relation loading by passing the filters to a helper bound to hrpi_empjobrel.
 */
package kd.hrmp.hrpi.business.domain.assigment.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpJobRelDomainService;

/**
 * description：职级职等领域服务实现
 */
public class EmpJobRelDomainServiceImpl implements IEmpJobRelDomainService {

    /**
     * Each instance owns its own helper.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empjobrel");

    @Override
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return helper.loadDynamicObjectArray(filters);
    }
}
