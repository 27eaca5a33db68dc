/*
 * Implements the configuration lookup with a single-row query on hrpi_employeemodelconfig by
 * entity number, wrapping its singlerow value in an EmployeeModelConfigDTO.
 */
package kd.hrmp.hrpi.business.application.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.application.service.IEmployeeModelConfigApplicationService;
import kd.hrmp.hrpi.common.constants.dto.EmployeeModelConfigDTO;

/**
 * description：员工信息组配置应用服务实现
 */
public class EmployeeModelConfigApplicationServiceImpl implements IEmployeeModelConfigApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employeemodelconfig");

    @Override
    public EmployeeModelConfigDTO queryConfigByEntityNumber(String entityNumber) {
        DynamicObject config = helper.queryOne("entitynumber,singlerow", new QFilter[]{new QFilter("entitynumber", "=", entityNumber)});
        // The cast hands singlerow to the DTO as a Boolean without converting or defaulting it.
        return config == null ? null : new EmployeeModelConfigDTO((Boolean) config.get("singlerow"));
    }
}
