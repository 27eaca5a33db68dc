/*
 * Declares a lookup of the information-group configuration for one entity number, returning a DTO
 * that carries its single-row flag.
 */
package kd.hrmp.hrpi.business.application.service;

import kd.hrmp.hrpi.business.application.service.impl.EmployeeModelConfigApplicationServiceImpl;
import kd.hrmp.hrpi.common.constants.dto.EmployeeModelConfigDTO;

/**
 * description：员工信息组配置应用服务
 */
public interface IEmployeeModelConfigApplicationService {

    /**
     * Each call creates a new implementation, so nothing is cached between calls.
     */
    static IEmployeeModelConfigApplicationService getInstance() {
        return new EmployeeModelConfigApplicationServiceImpl();
    }

    /**
     * 查询实体所属信息组的配置
     *
     * @param entityNumber 实体编码
     * @return 信息组配置，未配置时为 null
     */
    EmployeeModelConfigDTO queryConfigByEntityNumber(String entityNumber);
}
