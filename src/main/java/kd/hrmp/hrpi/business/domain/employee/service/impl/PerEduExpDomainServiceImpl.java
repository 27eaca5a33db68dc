package kd.hrmp.hrpi.business.domain.employee.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domain.employee.service.IPerEduExpDomainService;

/**
 * description：教育经历领域服务实现
 */
public class PerEduExpDomainServiceImpl implements IPerEduExpDomainService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_pereduexp");

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return helper.query(selectFields, filters);
    }
}
