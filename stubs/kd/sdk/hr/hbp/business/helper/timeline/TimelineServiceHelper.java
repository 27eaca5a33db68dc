/*
 * Stand-in for the host platform (not the real one): the timeline service. A timeline holds the
 * rows of one entity that share an employee, each spanning startdate to enddate (open when empty).
 * saveTimespansGetChangeInfo reports, saving nothing, the stored rows other than the given ones
 * whose span a given row's span fully covers.
 */
package kd.sdk.hr.hbp.business.helper.timeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.timeline.TimelineHandlerResult;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hr.hbp.common.api.HrApiResponse;

public final class TimelineServiceHelper {

    private TimelineServiceHelper() {
    }

    public static HrApiResponse<TimelineHandlerResult> saveTimespansGetChangeInfo(String entityNumber, DynamicObject[] dataEntities, boolean check) {
        List<Object> ids = Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toList();
        List<DynamicObject> covers = new ArrayList<>();
        for (DynamicObject row : dataEntities) {
            QFilter[] sameTimeline = {new QFilter("employee", "=", row.get("employee")), new QFilter("id", "not in", ids)};
            for (DynamicObject stored : DataStore.query(entityNumber, sameTimeline, null)) {
                if (!stored.getDate("startdate").before(row.getDate("startdate")) && !end(stored).after(end(row))) {
                    covers.add(stored);
                }
            }
        }
        return HrApiResponse.success(new TimelineHandlerResult(covers));
    }

    private static Date end(DynamicObject row) {
        return row.getDate("enddate") == null ? TimeLineServiceUtil.getMaxEffEndDate() : row.getDate("enddate");
    }
}
