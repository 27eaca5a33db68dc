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
}
