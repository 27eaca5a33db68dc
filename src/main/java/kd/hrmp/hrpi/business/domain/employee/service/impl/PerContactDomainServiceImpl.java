/*
 * Implements personal contact queries by passing them to a helper bound to hrpi_percontact.
 */
package kd.hrmp.hrpi.business.domain.employee.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domain.employee.service.IPerContactDomainService;

/**
 * description：联系信息领域服务实现
 */
public class PerContactDomainServiceImpl implements IPerContactDomainService {

    /**
     * The helper is per instance.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_percontact");

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return helper.query(selectFields, filters);
    }
}
