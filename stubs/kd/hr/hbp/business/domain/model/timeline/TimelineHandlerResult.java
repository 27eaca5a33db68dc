/*
 * Stand-in for the host platform (not the real one): what saving spans on a timeline would change.
 */
package kd.hr.hbp.business.domain.model.timeline;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class TimelineHandlerResult {

    private final List<DynamicObject> covers;

    public TimelineHandlerResult(List<DynamicObject> covers) {
        this.covers = covers;
    }

    /** The stored rows the saved spans would fully cover, and so delete. */
    public List<DynamicObject> getCovers() {
        return covers;
    }
}
