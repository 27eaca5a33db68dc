package kd.hrmp.hrpi.business.infrastructure.utils;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * description：日期工具
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * 是否同一天（按日历日比较，任一为空时为否）
     */
    public static boolean isSameDay(Date date1, Date date2) {
        return date1 != null && date2 != null
                && !HRDateTimeUtils.dayBefore(date1, date2) && !HRDateTimeUtils.dayAfter(date1, date2);
    }
}
