package kd.hrmp.hrpi.common.util;

import java.util.Date;

/**
 * description：日期工具
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * 两个时间段是否有交叉（按天包含首尾，结束日期为空表示无结束）
     *
     * @return true 有交叉
     */
    public static boolean diffTime(Date startDate1, Date endDate1, Date startDate2, Date endDate2) {
        return (endDate1 == null || !startDate2.after(endDate1)) && (endDate2 == null || !startDate1.after(endDate2));
    }
}
