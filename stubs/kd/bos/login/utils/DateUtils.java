/*
 * Stand-in for the host platform (not the real one): formats a date with the pattern given as the
 * first argument (yyyy-MM-dd when none is given); a null date gives an empty text.
 */
package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    public static String formatDate(Date date, Object... args) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(args.length == 0 ? "yyyy-MM-dd" : String.valueOf(args[0])).format(date);
    }
}
