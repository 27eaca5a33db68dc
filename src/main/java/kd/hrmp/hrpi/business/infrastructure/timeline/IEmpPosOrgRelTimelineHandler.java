package kd.hrmp.hrpi.business.infrastructure.timeline;

import java.util.List;

import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelOpAffectRows;
import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelTimelineDataGroup;

/**
 * description：任职经历时间线处理器
 */
public interface IEmpPosOrgRelTimelineHandler {

    /**
     * 计算修订会影响的记录，不保存
     *
     * @param timelineDataGroups 按逻辑主键分组的数据
     * @return 影响的记录
     */
    EmpPosOrgRelOpAffectRows modifyAffectRows(List<EmpPosOrgRelTimelineDataGroup> timelineDataGroups);
}
