/*
 * Declares a query over reporting relations and a factory that creates a new implementation per
 * call.
 */
package kd.hrmp.hrpi.business.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.application.service.impl.EmpSupRelApplicationServiceImpl;

/**
 * description：汇报关系应用服务
 */
public interface IEmpSupRelApplicationService {

    static IEmpSupRelApplicationService getInstance() {
        return new EmpSupRelApplicationServiceImpl();
    }

    /**
     * Implemented as a plain query on hrpi_empsuprel with the given fields and filters.
     */
    DynamicObject[] query(String selectFields, QFilter[] filters);
}
