package kd.hrmp.hrpi.business.application.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;

/**
 * description：员工应用服务实现
 */
public class EmployeeApplicationServiceImpl implements IEmployeeApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employee");

    @Override
    public DynamicObject[] queryEmployee(String selectFields, QFilter[] filters) {
        return helper.query(selectFields, filters);
    }

    @Override
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return helper.loadDynamicObjectArray(filters);
    }
}
