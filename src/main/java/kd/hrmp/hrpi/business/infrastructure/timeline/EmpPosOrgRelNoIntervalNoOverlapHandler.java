/*
 * Works out which stored position relation rows a batch of revisions removes, and saves nothing.
 * Within each group, a stored row that is not itself being revised is removed when the range of
 * some revised row fully covers it. A null end date counts as the maximum effective end date, so
 * an open-ended revision covers every stored row that starts on or after its own start. The caller
 * gets these rows in the remove list.
 */
package kd.hrmp.hrpi.business.infrastructure.timeline;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hrmp.hrpi.business.infrastructure.timeline.dao.TimelineEntityConf;
import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelOpAffectRows;
import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelTimelineDataGroup;

/**
 * description：任职经历时间线处理器，不断档不重叠模型：修订后的记录覆盖的数据库记录会被删除
 */
public class EmpPosOrgRelNoIntervalNoOverlapHandler implements IEmpPosOrgRelTimelineHandler {

    /**
     * 实体、配置和两个开关由调用方按本模型给出，计算覆盖时不需要
     */
    public EmpPosOrgRelNoIntervalNoOverlapHandler(String entityNumber, TimelineEntityConf entityConf, boolean firstSwitch, boolean secondSwitch) {
    }

    @Override
    public EmpPosOrgRelOpAffectRows modifyAffectRows(List<EmpPosOrgRelTimelineDataGroup> timelineDataGroups) {
        // Only the remove list is filled here.
        EmpPosOrgRelOpAffectRows affectRows = new EmpPosOrgRelOpAffectRows();
        for (EmpPosOrgRelTimelineDataGroup group : timelineDataGroups) {
            // Stored rows that are themselves being revised are never removed, even when another
            // revision covers them.
            Set<Long> modifyIds = group.getModifyList().stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
            for (DynamicObject dbDy : group.getDbList()) {
                // 修订记录的日期范围完全包含该记录时，该记录被删除
                if (!modifyIds.contains(dbDy.getLong("id")) && group.getModifyList().stream()
                        .anyMatch(dy -> !dy.getDate("startdate").after(dbDy.getDate("startdate")) && !endDate(dbDy).after(endDate(dy)))) {
                    // The cover test is inclusive at both ends. A revision over days 1 to 10
                    // removes a stored row over 3 to 10, but not one over 3 to 11 or 0 to 5.
                    affectRows.getRemoveList().add(dbDy);
                }
            }
        }
        return affectRows;
    }

    /**
     * A missing end date counts as the maximum effective end date, so it compares as the latest
     * end.
     */
    private static Date endDate(DynamicObject dy) {
        Date endDate = dy.getDate("enddate");
        return endDate == null ? TimeLineServiceUtil.getMaxEffEndDate() : endDate;
    }
}
