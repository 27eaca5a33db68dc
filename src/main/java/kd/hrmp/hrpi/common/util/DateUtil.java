/*
 * Date helpers: yyyy-MM-dd text with an empty string for null, truncation to midnight, and an
 * overlap test between two periods that counts the end days as included.
 */
package kd.hrmp.hrpi.common.util;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * description：日期工具
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * 格式化为 yyyy-MM-dd，日期为空时返回空串
     */
    public static String formatDate(Date date) {
        return date == null ? "" : HRDateTimeUtils.formatDate(date);
    }

    /**
     * 同一天的零点
     */
    public static Date getDateOnly(Date date) {
        return HRDateTimeUtils.truncateDate(date);
    }

    /**
     * 两个时间段是否有交叉（按天包含首尾，结束日期为空表示无结束）
     *
     * @return true 有交叉
     */
    public static boolean diffTime(Date startDate1, Date endDate1, Date startDate2, Date endDate2) {
        // Two periods overlap unless one starts after the other ends, and a null end is open. For
        // example, 2021-03-01~2021-05-31 and 2021-05-31~open overlap, because the second start is
        // not after the first end. Both start dates must be non-null. after compares instants, so
        // a purely day-based answer needs dates already at midnight (see getDateOnly).
        return (endDate1 == null || !startDate2.after(endDate1)) && (endDate2 == null || !startDate1.after(endDate2));
    }
}
