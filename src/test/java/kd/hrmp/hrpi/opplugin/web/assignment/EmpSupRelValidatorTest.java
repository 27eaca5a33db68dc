/*
 * Sends named cases through the superior-relation validator, one rule each. Report type 1010
 * requires an assignment relation. The start date must fall inside that relation's period, and the
 * relation must belong to the assignment. Only an in-effect relation may expire, and the superior
 * may not be the employee. Each test fixes the exact message text and level, then checks what was
 * stored where that matters.
 */
package kd.hrmp.hrpi.opplugin.web.assignment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 汇报关系校验器：每个用例第一行通过、第二行不通过
 */
class EmpSupRelValidatorTest {

    @Test
    void reportType1010NeedsTheAssignmentRelation() {
        List<String> out = Cases.run("empsuprel-mustinput");
        // The level is FatalError, not Error as in the other cases here. The table still holds one
        // row, which is the passing one.
        assertEquals(List.of("MESSAGE FatalError hrpi_empsuprel row=1 id=0: “直接上级”汇报关系类型，“任职”字段必须填写"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_empsuprel rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void startDateMustLieInTheAssignmentRelation() {
        List<String> out = Cases.run("empsuprel-empposorgrel-date");
        assertEquals(List.of("MESSAGE Error hrpi_empsuprel row=1 id=0: 当前汇报开始日期不在该任职的时间范围内。"), Cases.lines(out, "MESSAGE"));
        // The last output line must carry start date 2024-03-01, which shows the passing row was
        // written.
        assertTrue(out.get(out.size() - 1).contains("\"startdate\":\"2024-03-01\""));
    }

    @Test
    void assignmentRelationMustBelongToTheAssignment() {
        List<String> out = Cases.run("empsuprel-empposorgrel");
        assertEquals(List.of("MESSAGE Error hrpi_empsuprel row=1 id=0: 当前组织分配下不存在该任职。"), Cases.lines(out, "MESSAGE"));
        // Only one row is stored, so the row naming an assignment relation from another assignment
        // was not written.
        assertEquals(List.of("TABLE hrpi_empsuprel rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void onlyRelationsInEffectExpire() {
        List<String> out = Cases.run("empsuprel-expire");
        // Row 1 with stored id 2 is the one refused, because its relation is not in the in-effect
        // state.
        assertEquals(List.of("MESSAGE Error hrpi_empsuprel row=1 id=2: 只允许失效状态为“生效中”的关系"), Cases.lines(out, "MESSAGE"));
    }

    @Test
    void superiorMayNotBeTheEmployee() {
        List<String> out = Cases.run("empsuprel-superior");
        assertEquals(List.of("MESSAGE Error hrpi_empsuprel row=1 id=0: 汇报上级不允许填写本人。"), Cases.lines(out, "MESSAGE"));
        // Only the first RESULT line is compared, and it reports failure. Even so, the last output
        // line still carries a row with employee 12.
        assertEquals("RESULT success=false", Cases.lines(out, "RESULT").get(0));
        assertTrue(out.get(out.size() - 1).contains("\"employee\":{\"id\":12}"));
    }
}
