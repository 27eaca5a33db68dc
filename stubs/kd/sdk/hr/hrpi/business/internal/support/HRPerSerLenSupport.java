/*
 * Stand-in for the host platform (not the real one): service-length figures. The years between two
 * dates are the days between them over 365, rounded half up to the given scale; zero when the base
 * date is missing.
 */
package kd.sdk.hr.hrpi.business.internal.support;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public final class HRPerSerLenSupport {

    private HRPerSerLenSupport() {
    }

    public static BigDecimal calcYearsDiffNew(Date now, Date base, int scale) {
        if (now == null || base == null) {
            return BigDecimal.ZERO;
        }
        long days = ChronoUnit.DAYS.between(base.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(),
                now.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        return BigDecimal.valueOf(days).divide(BigDecimal.valueOf(365), scale, RoundingMode.HALF_UP);
    }
}
