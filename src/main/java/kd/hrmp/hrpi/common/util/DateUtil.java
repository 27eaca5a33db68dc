package kd.hrmp.hrpi.common.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * description：日期工具
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * 日期格式化为 yyyy-MM-dd，空日期为空串
     */
    public static String formatDate(Date date) {
        return date == null ? "" : DateFormatUtils.format(date, "yyyy-MM-dd");
    }
}
