/*
 * Runs the job-grade cases in which a saved relation refers to the relation it adjusts, and checks
 * the overlap error and the stored rows.
 */
package kd.hrmp.hrpi.opplugin.web.assignment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 职级职等（调整前职级职等）校验：每个用例第一行通过、第二行不通过
 */
class EmpJobRelValidatorTest {

    /**
     * Text of the overlap error that both cases expect.
     */
    private static final String CROSS = "调整后的职级职等与调整前的职级职等日期存在交叉。";

    @Test
    void beforeAdjustmentRelationMustStayOpen() {
        // the open end is compared by day: 2999-12-31 10:00 passes
        List<String> out = Cases.run("empjobrel-beforeadj-enddate");
        // The second row fails with the overlap error and only the first row is stored; its open
        // end of 2999-12-31 10:00 is still accepted when compared by day.
        assertEquals(List.of("MESSAGE FatalError hrpi_empjobrel row=1 id=0: " + CROSS), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_empjobrel rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void openStoredRelationIsFilledInClosedOneCrosses() {
        List<String> out = Cases.run("empjobrel-beforeadj");
        assertEquals(List.of("MESSAGE FatalError hrpi_empjobrel row=1 id=0: " + CROSS), Cases.lines(out, "MESSAGE"));
        // The last output line is the saved row, which refers to chgaction 1 and to the stored
        // relation 81 it adjusts.
        assertTrue(out.get(out.size() - 1).contains("\"chgaction\":{\"id\":1},\"beforeadjempjobrel\":{\"id\":81,"));
    }
}
