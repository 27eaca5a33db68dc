package kd.hrmp.hrpi.business.application.service;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.hrmp.hrpi.business.application.service.impl.EmployeeApplicationServiceImpl;

/**
 * description：员工应用服务
 */
public interface IEmployeeApplicationService {

    static IEmployeeApplicationService getInstance() {
        return new EmployeeApplicationServiceImpl();
    }

    /**
     * 员工的首次入职日期：各员工雇佣关系中最早的开始日期，没有雇佣关系的员工不在其中
     */
    Map<Long, Date> queryFirstEnterDate(Set<Long> employeeIds);
}
