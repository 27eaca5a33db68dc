/*
 * Pairs one timeline's stored rows with the rows being revised on it: dbList is fixed when the
 * group is built, and callers append revised rows to the list that getModifyList returns.
 */
package kd.hrmp.hrpi.business.infrastructure.timeline.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * description：任职经历时间线数据组：一条时间线上修订的记录和数据库中的记录
 */
public class EmpPosOrgRelTimelineDataGroup {

    private final List<DynamicObject> modifyList = new ArrayList<>();

    private final List<DynamicObject> dbList;

    /**
     * The given list is kept by reference, so later changes to it show in getDbList.
     */
    public EmpPosOrgRelTimelineDataGroup(List<DynamicObject> dbList) {
        this.dbList = dbList;
    }

    public List<DynamicObject> getModifyList() {
        return modifyList;
    }

    public List<DynamicObject> getDbList() {
        return dbList;
    }
}
