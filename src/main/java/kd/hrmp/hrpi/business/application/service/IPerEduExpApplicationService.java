/*
 * Declares the education-history operation that clears the highest-degree flag on an employee's
 * other saved records, leaving the given one as the highest.
 */
package kd.hrmp.hrpi.business.application.service;

import java.util.Map;

import kd.hrmp.hrpi.business.application.service.impl.PerEduExpApplicationServiceImpl;

/**
 * description：教育经历应用服务
 */
public interface IPerEduExpApplicationService {

    static IPerEduExpApplicationService getInstance() {
        return new PerEduExpApplicationServiceImpl();
    }

    /**
     * 员工id -> 最高学历的教育经历id：取消该员工其他已存教育经历的最高学历标记
     */
    void setIsHighestDegreeWithOthers(Map<Long, Long> employeeIdEduIdMap);
}
