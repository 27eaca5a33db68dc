/*
 * Holds the rows that an employment-history timeline operation removes, as one list that callers
 * fill through getRemoveList.
 */
package kd.hrmp.hrpi.business.infrastructure.timeline.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * description：任职经历时间线操作影响的记录
 */
public class EmpPosOrgRelOpAffectRows {

    /**
     * 因日期范围被完全覆盖而删除的记录
     */
    private final List<DynamicObject> removeList = new ArrayList<>();

    public List<DynamicObject> getRemoveList() {
        return removeList;
    }
}
