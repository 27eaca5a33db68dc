/*
 * Runs the appointment/removal case files through Cases and checks which messages come out and
 * which rows or row counts remain. MESSAGE lines carry the level, entity, row index and id of the
 * failing row. ROW lines show stored rows as JSON, and TABLE lines give a table's row count. In
 * each case the failing row is reported as row=1.
 */
package kd.hrmp.hrpi.opplugin.web.assignment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 任免信息校验器（读库中数据）：每个用例第一行通过、第二行不通过
 */
class AptRmvRelValidatorTest {

    /**
     * Shared prefix of the stored row with id 3000000000001; each test appends the remaining
     * fields and the closing brace.
     */
    private static final String ROW = "ROW hrpi_appointremoverel {\"id\":3000000000001,";

    @Test
    void openRelationFillsDismissDateEndedRelationNeedsOne() {
        // the third record has no relation and is not checked against one
        List<String> out = Cases.run("aptrmvrel-saveop");
        // The second row fails fatally because its related relation has ended and it has no
        // dismissal date.
        assertEquals(List.of("MESSAGE FatalError hrpi_appointremoverel row=1 id=0: 关联任职经历为已失效，请填写免职日期。"), Cases.lines(out, "MESSAGE"));
        // The passing row is stored with dismissdate 2999-12-31 taken from its open relation 41,
        // and the third row is stored with its id only.
        assertEquals(List.of(ROW + "\"empposrel\":{\"id\":41},\"dismissdate\":\"2999-12-31\"}", "ROW hrpi_appointremoverel {\"id\":3000000000002}"),
                Cases.lines(out, "ROW"));
    }

    @Test
    void appointDateNotBeforeTheFirstEntry() {
        // the employee's later relation starts 2022-01-01; the first one, 2020-03-01, counts
        List<String> out = Cases.run("aptrmvrel-entrydate");
        assertEquals(List.of("MESSAGE Error hrpi_appointremoverel row=1 id=0: 任命日期应晚于或等于雇佣信息的最早入职日期。"), Cases.lines(out, "MESSAGE"));
        // The stored appointdate 2021-06-01 falls before the later relation's 2022-01-01 yet
        // passes, because it is compared with the earliest start, 2020-03-01.
        assertEquals(List.of(ROW + "\"employee\":{\"id\":11},\"appointdate\":\"2021-06-01\"}"), Cases.lines(out, "ROW"));
    }

    @ParameterizedTest
    @CsvSource({"aptrmvrel-adminorg-effect, 任命日期应晚于或等于行政组织生效日期。", "aptrmvrel-job-effect, 任命日期应晚于或等于职位的生效日期。",
            "aptrmvrel-position-effect, 任命日期应晚于或等于岗位的生效日期。", "aptrmvrel-stdposition-effect, 任命日期应晚于或等于标准岗位的生效日期。"})
    void appointDateNotBeforeTheReferenceTakesEffect(String name, String message) {
        // the position cases differ only in the stored isstandardpos
        List<String> out = Cases.run(name);
        assertEquals(List.of("MESSAGE Error hrpi_appointremoverel row=1 id=0: " + message), Cases.lines(out, "MESSAGE"));
        // Only the passing row is stored in each of the four cases.
        assertEquals(List.of("TABLE hrpi_appointremoverel rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void positionUnderAdminOrgOnlyLogs() {
        List<String> out = Cases.run("aptrmvrel-position-under-adminorg");
        // No message appears at all, and both rows are stored.
        assertEquals(List.of(), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_appointremoverel rows=2"), Cases.lines(out, "TABLE"));
    }

    @Test
    void jobMustBeThePositionsJob() {
        List<String> out = Cases.run("aptrmvrel-sameposition");
        assertEquals(List.of("MESSAGE FatalError hrpi_appointremoverel row=1 id=0: 岗位“P1”的职位与维护的职位“J2”不一致。"), Cases.lines(out, "MESSAGE"));
        // The stored row pairs position 61 with job 71, while the failing row names job J2, which
        // differs from P1's job.
        assertEquals(List.of(ROW + "\"position\":{\"id\":61},\"job\":{\"id\":71}}"), Cases.lines(out, "ROW"));
    }
}
