package kd.hrmp.hrpi.business.application.service;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.hrmp.hrpi.business.application.service.impl.AssignmentApplicationServiceImpl;

/**
 * description：组织分配应用服务
 */
public interface IAssignmentApplicationService {

    static IAssignmentApplicationService getInstance() {
        return new AssignmentApplicationServiceImpl();
    }

    /**
     * 组织分配ID → 库中的开始日期（无记录或无开始日期的不在其中）
     */
    Map<Long, Date> queryStartDateById(Set<Long> ids);
}
