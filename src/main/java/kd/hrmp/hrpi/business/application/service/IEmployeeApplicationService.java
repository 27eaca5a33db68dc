package kd.hrmp.hrpi.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.application.service.impl.EmployeeApplicationServiceImpl;

/**
 * description：员工应用服务
 */
public interface IEmployeeApplicationService {

    static IEmployeeApplicationService getInstance() {
        return new EmployeeApplicationServiceImpl();
    }

    DynamicObject[] queryEmployee(String selectFields, QFilter[] filters);

    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);
}
