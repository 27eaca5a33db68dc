/*
 * Runs two cases that read stored superior relations and checks the MESSAGE, RESULT, TABLE and ROW
 * lines they print. An overlap with a relation of the same report type is only a Warning, so the
 * save still succeeds. Changing a stored relation's report type is an Error, and the stored rows
 * keep their old value.
 */
package kd.hrmp.hrpi.opplugin.web.assignment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 汇报关系校验器（读库中汇报关系）：每个用例第一行通过、第二行不通过
 */
class EmpSupRelStoredValidatorTest {

    @Test
    void overlapWithTheSameReportTypeIsWarned() {
        // row 0 edits stored relation 5, which overlaps only itself and one of another report type
        List<String> out = Cases.run("empsuprel-overlap");
        assertEquals(List.of("MESSAGE Warning hrpi_empsuprel row=1 id=0: 2024-01-01~2024-12-31：已存在“直接上级”汇报上级“张三”。\\n保存后会覆盖原汇报关系，确定保存？"),
                Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("RESULT success=true"), Cases.lines(out, "RESULT"));
        // The two stored relations plus the new row make three rows, so the warned row was written
        // as well.
        assertEquals(List.of("TABLE hrpi_empsuprel rows=3"), Cases.lines(out, "TABLE"));
    }

    @Test
    void storedReportTypeMayNotChange() {
        List<String> out = Cases.run("empsuprel-reporttype");
        assertEquals(List.of("MESSAGE Error hrpi_empsuprel row=1 id=6: 汇报关系类型不允许修改。"), Cases.lines(out, "MESSAGE"));
        // Both stored rows still show report type 1010, so the rejected edit on id 6 left its
        // stored value unchanged.
        assertEquals(List.of("ROW hrpi_empsuprel {\"id\":5,\"reporttype\":{\"id\":1010}}", "ROW hrpi_empsuprel {\"id\":6,\"reporttype\":{\"id\":1010}}"),
                Cases.lines(out, "ROW"));
    }
}
