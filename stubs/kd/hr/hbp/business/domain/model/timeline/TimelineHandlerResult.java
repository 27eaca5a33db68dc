/*
 * Stand-in for the host platform (not the real one): what a timeline save or delete would change,
 * the rows it would create or modify.
 */
package kd.hr.hbp.business.domain.model.timeline;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class TimelineHandlerResult {

    private final List<DynamicObject> newOrModifyDataList;

    public TimelineHandlerResult(List<DynamicObject> newOrModifyDataList) {
        this.newOrModifyDataList = newOrModifyDataList;
    }

    public List<DynamicObject> getNewOrModifyDataList() {
        return newOrModifyDataList;
    }
}
