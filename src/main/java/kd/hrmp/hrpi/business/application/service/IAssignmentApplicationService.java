/*
 * Declares organization-assignment lookups of start and termination dates by id, and a
 * validate-only save of the assignment management rows linked to given assignments.
 */
package kd.hrmp.hrpi.business.application.service;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrpi.business.application.service.impl.AssignmentApplicationServiceImpl;

/**
 * description：组织分配应用服务
 */
public interface IAssignmentApplicationService {

    /**
     * Returns a fresh AssignmentApplicationServiceImpl on every call.
     */
    static IAssignmentApplicationService getInstance() {
        return new AssignmentApplicationServiceImpl();
    }

    /**
     * 组织分配ID → 库中的开始日期（无记录或无开始日期的不在其中）
     */
    Map<Long, Date> queryStartDateById(Set<Long> ids);

    /**
     * 组织分配的终止日期，未终止的组织分配不在其中
     */
    Map<Long, Date> getTerminationDate(Set<Long> assignmentIds);

    /**
     * 以本次保存的组织分配对其组织分配管理数据执行保存校验（只校验不保存）。
     * result：校验结果；assignment_mg_rel：组织分配id对应的组织分配管理数据；
     * assignmentmg_data：参与校验的组织分配管理数据，顺序与校验结果的数据下标一致
     */
    Map<String, Object> localInvokeOperationValidate(DynamicObject[] assignments);
}
