/*
 * Stand-in for the host platform (not the real one): what saving or deleting spans on a timeline
 * would change: the rows it would create or modify, and the stored rows it would fully cover.
 */
package kd.hr.hbp.business.domain.model.timeline;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class TimelineHandlerResult {

    private final List<DynamicObject> newOrModifyDataList;

    private final List<DynamicObject> covers;

    public TimelineHandlerResult(List<DynamicObject> newOrModifyDataList, List<DynamicObject> covers) {
        this.newOrModifyDataList = newOrModifyDataList;
        this.covers = covers;
    }

    public List<DynamicObject> getNewOrModifyDataList() {
        return newOrModifyDataList;
    }

    /** The stored rows the saved spans would fully cover, and so delete. */
    public List<DynamicObject> getCovers() {
        return covers;
    }
}
