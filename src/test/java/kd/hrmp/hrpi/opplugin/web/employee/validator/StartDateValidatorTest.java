/*
 * Checks that an employment relation's start may not be after its end. The whole output shows one
 * FatalError, and the one stored row has start equal to end (2024-03-01), so equal dates pass.
 */
package kd.hrmp.hrpi.opplugin.web.employee.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

class StartDateValidatorTest {

    @Test
    void startMayNotBeAfterTheEnd() {
        List<String> out = Cases.run("startdate-enddate");
        assertEquals(List.of("MESSAGE FatalError hrpi_empentrel row=1 id=0: 开始日期应早于等于结束日期。", "RESULT success=false",
                "TABLE hrpi_empentrel rows=1", "ROW hrpi_empentrel {\"id\":3000000000001,\"startdate\":\"2024-03-01\",\"enddate\":\"2024-03-01\"}"), out);
    }
}
