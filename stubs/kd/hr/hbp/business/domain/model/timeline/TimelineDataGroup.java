/*
 * Stand-in for the host platform (not the real one): the rows of one timeline (one logical record
 * over time), kept in a list the caller fills.
 */
package kd.hr.hbp.business.domain.model.timeline;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class TimelineDataGroup {

    private final List<DynamicObject> timeLineDys = new ArrayList<>();

    public List<DynamicObject> getTimeLineDys() {
        return timeLineDys;
    }
}
