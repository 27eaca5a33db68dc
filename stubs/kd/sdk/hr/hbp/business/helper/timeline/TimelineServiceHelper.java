/*
 * Stand-in for the host platform (not the real one): works out, without saving anything, what a
 * timeline save or delete would change. The stored rows of one business object (same boid) form
 * its timeline: segments from startdate to enddate (open when empty). A saved row fully covers the
 * stored segments inside its span; it ends the segment before it the day before it starts and
 * starts the segment after it the day after it ends. Deleting a row lets the segment before it run
 * to the row's end (for the first segment, the one after it start at the row's start). The callers'
 * flag is not used here.
 */
package kd.sdk.hr.hbp.business.helper.timeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.timeline.TimelineHandlerResult;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public final class TimelineServiceHelper {

    private TimelineServiceHelper() {
    }

    public static HrApiResponse<TimelineHandlerResult> saveTimespansGetChangeInfo(String entityNumber, DynamicObject[] dataEntities,
            boolean flag) {
        List<Object> ids = Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toList();
        List<DynamicObject> changed = new ArrayList<>();
        List<DynamicObject> covers = new ArrayList<>();
        for (DynamicObject data : dataEntities) {
            changed.add(data);
            Date start = data.getDate("startdate");
            DynamicObject before = null;
            DynamicObject after = null;
            for (DynamicObject other : timeline(entityNumber, data, ids)) {
                if (!other.getDate("startdate").before(start) && !end(other).after(end(data))) {
                    covers.add(other);
                } else if (other.getDate("startdate").before(start)) {
                    before = other;
                } else if (after == null) {
                    after = other;
                }
            }
            if (before != null) {
                change(before, "enddate", HRDateTimeUtils.getBeforeDay(start), changed);
            }
            if (after != null && data.getDate("enddate") != null) {
                change(after, "startdate", HRDateTimeUtils.getNextDay(data.getDate("enddate")), changed);
            }
        }
        return HrApiResponse.success(new TimelineHandlerResult(changed, covers));
    }

    public static HrApiResponse<TimelineHandlerResult> deleteTimespansGetChangeInfo(String entityNumber, List<Long> ids, boolean flag) {
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject data : DataStore.load(entityNumber, ids)) {
            DynamicObject before = null;
            DynamicObject after = null;
            for (DynamicObject other : timeline(entityNumber, data, List.of(data.getPkValue()))) {
                if (other.getDate("startdate").before(data.getDate("startdate"))) {
                    before = other;
                } else if (after == null) {
                    after = other;
                }
            }
            if (before != null) {
                change(before, "enddate", data.getDate("enddate"), changed);
            } else if (after != null) {
                change(after, "startdate", data.getDate("startdate"), changed);
            }
        }
        return HrApiResponse.success(new TimelineHandlerResult(changed, new ArrayList<>()));
    }

    /** The other stored segments of the row's business object, by start date. */
    private static List<DynamicObject> timeline(String entityNumber, DynamicObject data, List<Object> excludedIds) {
        return DataStore.query(entityNumber, new QFilter[]{new QFilter("boid", "=", data.getLong("boid")),
                new QFilter("id", "not in", excludedIds)}, "startdate asc");
    }

    private static Date end(DynamicObject row) {
        return row.getDate("enddate") == null ? TimeLineServiceUtil.getMaxEffEndDate() : row.getDate("enddate");
    }

    private static void change(DynamicObject row, String key, Date date, List<DynamicObject> changed) {
        if (!Objects.equals(date, row.getDate(key))) {
            row.set(key, date);
            changed.add(row);
        }
    }
}
