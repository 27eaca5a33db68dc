package kd.hrmp.hrpi.business.application.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PerCreApplicationServiceTest {

    private final IPerCreApplicationService service = IPerCreApplicationService.getInstance();

    @Test
    void identityCardNeedsEighteenCharsARealBirthDateAndTheCheckCode() {
        assertTrue(service.validIdentityCardNo(null, "CN01", "11010519491231002X"));
        assertFalse(service.validIdentityCardNo(null, "CN01", "11010519491231002"));
        // 2 月 30 日不存在，校验码本身正确
        assertFalse(service.validIdentityCardNo(null, "CN01", "110101199102300011"));
    }
}
