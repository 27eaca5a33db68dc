/*
 * Stand-in for the host platform (not the real one): works out, without saving anything, which
 * rows a timeline save or delete would create or modify. The stored rows of one business object
 * (same boid) form its timeline: segments from startdate to enddate, without gaps. Saving a row
 * ends the segment before it the day before the row starts and starts the segment after it the day
 * after the row ends; deleting a row lets the segment before it run to the row's end (for the first
 * segment, the one after it start at the row's start). The callers' flag is not used here.
 */
package kd.sdk.hr.hbp.business.helper.timeline;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.timeline.TimelineHandlerResult;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public final class TimelineServiceHelper {

    private TimelineServiceHelper() {
    }

    public static HrApiResponse<TimelineHandlerResult> saveTimespansGetChangeInfo(String entityNumber, DynamicObject[] dataEntities,
            boolean flag) {
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject data : dataEntities) {
            changed.add(data);
            DynamicObject[] neighbours = neighbours(entityNumber, data);
            if (neighbours[0] != null) {
                change(neighbours[0], "enddate", HRDateTimeUtils.getBeforeDay(data.getDate("startdate")), changed);
            }
            if (neighbours[1] != null && data.getDate("enddate") != null) {
                change(neighbours[1], "startdate", HRDateTimeUtils.getNextDay(data.getDate("enddate")), changed);
            }
        }
        return HrApiResponse.success(new TimelineHandlerResult(changed));
    }

    public static HrApiResponse<TimelineHandlerResult> deleteTimespansGetChangeInfo(String entityNumber, List<Long> ids, boolean flag) {
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject data : DataStore.load(entityNumber, ids)) {
            DynamicObject[] neighbours = neighbours(entityNumber, data);
            if (neighbours[0] != null) {
                change(neighbours[0], "enddate", data.getDate("enddate"), changed);
            } else if (neighbours[1] != null) {
                change(neighbours[1], "startdate", data.getDate("startdate"), changed);
            }
        }
        return HrApiResponse.success(new TimelineHandlerResult(changed));
    }

    /** The stored segments of the row's business object just before and just after the row's start. */
    private static DynamicObject[] neighbours(String entityNumber, DynamicObject data) {
        QFilter filter = new QFilter("boid", "=", data.getLong("boid"));
        filter.and(new QFilter("id", "!=", data.getLong("id")));
        Date start = data.getDate("startdate");
        DynamicObject[] neighbours = new DynamicObject[2];
        for (DynamicObject other : DataStore.query(entityNumber, new QFilter[]{filter}, "startdate asc")) {
            if (other.getDate("startdate").before(start)) {
                neighbours[0] = other;
            } else if (neighbours[1] == null && other.getDate("startdate").after(start)) {
                neighbours[1] = other;
            }
        }
        return neighbours;
    }

    private static void change(DynamicObject row, String key, Date date, List<DynamicObject> changed) {
        if (!Objects.equals(date, row.getDate(key))) {
            row.set(key, date);
            changed.add(row);
        }
    }
}
