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
     * 同一天的零点
     */
    public static Date getDateOnly(Date date) {
        return HRDateTimeUtils.truncateDate(date);
    }
}
