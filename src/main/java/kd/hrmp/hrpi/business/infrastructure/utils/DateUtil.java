/*
 * Compares two dates by calendar day and treats a null on either side as a different day. The
 * commons-lang call would otherwise reject a null.
 */
package kd.hrmp.hrpi.business.infrastructure.utils;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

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
        return date1 != null && date2 != null && DateUtils.isSameDay(date1, date2);
    }

    /**
     * 日期相等（按日历日比较）
     */
    public static boolean dayEquals(Date date1, Date date2) {
        return isSameDay(date1, date2);
    }
}
