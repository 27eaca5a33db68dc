/*
 * Implements the reporting-relation query as a pass-through to an HR base service helper bound to
 * hrpi_empsuprel, returning whatever rows the filters select.
 */
package kd.hrmp.hrpi.business.application.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.application.service.IEmpSupRelApplicationService;

/**
 * description：汇报关系应用服务实现
 */
public class EmpSupRelApplicationServiceImpl implements IEmpSupRelApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empsuprel");

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return helper.query(selectFields, filters);
    }
}
