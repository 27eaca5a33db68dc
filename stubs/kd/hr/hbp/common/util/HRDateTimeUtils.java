/*
 * Stand-in for the host platform (not the real one): date helpers. Day comparisons look at the
 * calendar day only; the system's maximum date, the open end of a period, is 2999-12-31.
 */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public final class HRDateTimeUtils {

    private static final LocalDate SYS_MAX_DAY = LocalDate.of(2999, 12, 31);

    private HRDateTimeUtils() {
    }

    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static boolean dayBefore(Date a, Date b) {
        return a != null && b != null && day(a).isBefore(day(b));
    }

    public static boolean dayAfter(Date a, Date b) {
        return a != null && b != null && day(a).isAfter(day(b));
    }

    public static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static Date truncateDate(Date date) {
        return date == null ? null : toDate(day(date));
    }

    public static Date curDate() {
        return toDate(LocalDate.now());
    }

    public static boolean isAfterNow(Date date) {
        return date != null && date.after(new Date());
    }

    public static Date getNextDay(Date date) {
        return new Date(date.getTime() + 24L * 3600 * 1000);
    }

    public static Date getBeforeDay(Date date) {
        return new Date(date.getTime() - 24L * 3600 * 1000);
    }

    public static Date getSysMaxDate() {
        return toDate(SYS_MAX_DAY);
    }

    /** Whether the date is an open end: on or after the system's maximum day. */
    public static boolean isOverSysMaxDateThreshold(Date date) {
        return date != null && !day(date).isBefore(SYS_MAX_DAY);
    }

    /** How much of the period [start, end] (open when end is null) has elapsed at date, in percent. */
    public static long getElapsedTime(Date start, Date end, Date date) {
        Date last = end == null ? getSysMaxDate() : end;
        if (date.after(last)) {
            return 100L;
        }
        if (!date.after(start)) {
            return 0L;
        }
        return (date.getTime() - start.getTime()) * 100 / (last.getTime() - start.getTime() + 1);
    }
}
