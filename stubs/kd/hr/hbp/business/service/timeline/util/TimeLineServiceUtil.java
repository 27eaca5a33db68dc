/*
 * Stand-in for the host platform (not the real one): the open end date of timeline entities, the
 * same day as the system's maximum date.
 */
package kd.hr.hbp.business.service.timeline.util;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

public final class TimeLineServiceUtil {

    private TimeLineServiceUtil() {
    }

    public static Date getMaxEffEndDate() {
        return HRDateTimeUtils.getSysMaxDate();
    }
}
