/*
 * Checks and maintains personal credential rows. Setting the major credential clears the ismajor
 * flag on each employee's other stored credentials through the shared routine in the education
 * service. Number validation checks only credential type code CN01 and accepts every other type.
 * For CN01 it needs 17 digits plus a digit or uppercase X, a birth date in characters 6 to 13 that
 * is real and not after today, and a matching mod-11 check character.
 */
package kd.hrmp.hrpi.business.application.service.impl;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.application.service.IPerCreApplicationService;

/**
 * description：个人证件应用服务实现
 */
public class PerCreApplicationServiceImpl implements IPerCreApplicationService {

    /**
     * STRICT with the uuuu year rejects impossible dates such as a 31st in a 30-day month, and the
     * parse below then yields false.
     */
    private static final DateTimeFormatter BIRTHDAY_FORMAT = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    /**
     * 校验码：加权和除以 11 的余数为下标
     */
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Helper bound to the credential entity; it is used only for clearing ismajor.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_percre");

    @Override
    public void setIsMajorWithOthers(Map<Long, Long> employeeIdCreIdMap) {
        PerEduExpApplicationServiceImpl.clearFlagOfOthers(helper, "ismajor", employeeIdCreIdMap);
    }

    @Override
    public boolean validIdentityCardNo(Long countryId, String credentialsTypeCode, String number) {
        if (!"CN01".equals(credentialsTypeCode)) {
            return true;
        }
        if (number == null || !number.matches("\\d{17}[\\dX]")) {
            return false;
        }
        try {
            // The regex has already made sure these eight characters are digits. A parse failure
            // or a future birth date both give false.
            if (LocalDate.parse(number.substring(6, 14), BIRTHDAY_FORMAT).isAfter(LocalDate.now())) {
                return false;
            }
        } catch (DateTimeParseException e) {
            return false;
        }
        int sum = 0;
        // The weight for i = 0 is 2^17 mod 11 = 7, and for i = 16 it is 2^1 mod 11 = 2.
        for (int i = 0; i < 17; i++) {
            // 第 i 位的权重为 2^(17-i) mod 11
            sum += (number.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // Example: a weighted sum of 134 gives 134 % 11 = 2, so the last character must be X. A
        // lowercase x has already failed the regex.
        return number.charAt(17) == CHECK_CODES.charAt(sum % 11);
    }
}
