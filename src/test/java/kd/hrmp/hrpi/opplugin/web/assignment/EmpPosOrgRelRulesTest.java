/*
 * Runs employment-history case files and checks their messages and stored rows. The messages cover
 * entry dates, deletion, end dates, fixed fields, overlap, sequence numbers and gaps in imported
 * timelines.
 */
package kd.hrmp.hrpi.opplugin.web.assignment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 任职经历的日期、序号、主任职和时间轴校验：每个用例一行通过、一行不通过
 */
class EmpPosOrgRelRulesTest {

    /**
     * Runs a case, asserts that its MESSAGE lines equal the given ones in order, and returns the
     * whole output for further checks.
     */
    private static List<String> run(String caseName, String... messages) {
        List<String> out = Cases.run(caseName);
        assertEquals(List.of(messages), Cases.lines(out, "MESSAGE"));
        return out;
    }

    @Test
    void startDateNotBeforeTheFirstEntryDate() {
        // A start of 2024-01-10 is five days before the 2024-01-15 entry date and fails.
        List<String> out = run("startdate-entrydate", "MESSAGE Error hrpi_empposorgrel row=1 id=0: 开始日期“2024-01-10”必须晚于等于员工的入职日期“2024-01-15”");
        // The stored row starts on the entry day itself, which the rule allows.
        assertEquals(List.of("ROW hrpi_empposorgrel {\"id\":3000000000001,\"employee\":{\"id\":9},\"startdate\":\"2024-01-15\",\"enddate\":\"2999-12-31\"}"),
                Cases.lines(out, "ROW"));
    }

    @Test
    void relationStartsNotBeforeTheEntryDate() {
        // Here the message names the hiring record, and the stored row starts on 2020-03-01.
        List<String> out = run("empposorgrel-entrydate", "MESSAGE Error hrpi_empposorgrel row=1 id=0: 任职开始日期应晚于或等于雇佣信息的入职日期。");
        assertEquals(List.of("ROW hrpi_empposorgrel {\"id\":3000000000001,\"employee\":{\"id\":9},\"startdate\":\"2020-03-01\",\"enddate\":\"2999-12-31\"}"),
                Cases.lines(out, "ROW"));
    }

    @Test
    void deletingKeepsOneRelationPerAdministrativeAssignment() {
        List<String> out = run("empposorgrel-delete-keepone", "MESSAGE FatalError hrpi_empposorgrel row=1 id=3: 至少保留一条任职经历。");
        // The refused deletion leaves both rows in the table.
        assertEquals(List.of("TABLE hrpi_empposorgrel rows=2"), Cases.lines(out, "TABLE"));
    }

    @Test
    void endDateOfATerminatedAssignmentNotAfterToday() {
        // Only the end date of a terminated assignment is held to today; both rows end up stored.
        List<String> out = run("empposorgrel-enddate", "MESSAGE FatalError hrpi_empposorgrel row=1 id=0: 结束日期必须早于等于系统当前日期。");
        assertEquals(List.of("TABLE hrpi_empposorgrel rows=2"), Cases.lines(out, "TABLE"));
    }

    @Test
    void primaryFlagOfAStoredRelationIsFixed() {
        List<String> out = run("empposorgrel-isprimary", "MESSAGE FatalError hrpi_empposorgrel row=1 id=2: 主任职”字段不允许修改。");
        // get(1) is the stored row id 2, which still has isprimary true after the refused change.
        assertEquals("ROW hrpi_empposorgrel {\"id\":2,\"isprimary\":true}", Cases.lines(out, "ROW").get(1));
    }

    @Test
    void postTypeOfAFullTimePrimaryAdministrativeRelationIsFixed() {
        List<String> out = run("empposorgrel-posttypecategory",
                "MESSAGE FatalError hrpi_empposorgrel row=1 id=2: “组织分类为行政类”且“主任职为是”且“任职类型分类为全职任职”的任职经历，不允许修改“任职类型”。");
        // The stored row still holds postype 5.
        assertTrue(Cases.lines(out, "ROW").get(1).contains("\"postype\":{\"id\":5,"));
    }

    @Test
    void samePostMayNotOverlapAcrossAssignments() {
        // The overlap is reported with the shared period 2021-03-01~2021-05-31.
        List<String> out = run("empposorgrel-same", "MESSAGE FatalError hrpi_empposorgrel row=1 id=0: 在“2021-03-01~2021-05-31”期间，已存在相同任职。");
        assertTrue(Cases.lines(out, "ROW").get(1).contains("\"orgrelseq\":0,"));
    }

    @Test
    void newNonPrimaryRelationMayNotTakeThePrimarySequence() {
        // Sequence 1 is reserved for the primary relation, so a new non-primary row there fails;
        // two rows remain.
        List<String> out = run("empposorgrel-seq", "MESSAGE FatalError hrpi_empposorgrel row=1 id=0: 任职序号1下，不允许新增主任职为否的的任职记录。");
        assertEquals(List.of("TABLE hrpi_empposorgrel rows=2"), Cases.lines(out, "TABLE"));
    }

    @Test
    void importedTimelineGapsOnlyInsideNotHiredPeriods() {
        // Row 2 ends 2020-06-30 and the next row starts 2020-07-10, which leaves nine days
        // uncovered outside a not-hired period. Row 3 fails only because it shares the business
        // object with a failed row.
        List<String> out = run("init-empposorgrel-timeline",
                "MESSAGE FatalError hrpi_empposorgrel row=2 id=0: 当前数据结束日期2020-06-30与开始日期为2020-07-10的数据不连续，请检查数据是否正确。",
                "MESSAGE FatalError hrpi_empposorgrel row=3 id=0: 同一业务对象下有校验失败的数据，将失败的数据修订完成后，关联失败的数据状态会重置为待数据清洗。");
        List<String> rows = Cases.lines(out, "ROW");
        assertEquals(2, rows.size());
        // The two stored rows both belong to assignment 10 and have isquitassignment false.
        rows.forEach(row -> assertTrue(row.contains("\"assignment\":{\"id\":10,") && row.endsWith("\"isquitassignment\":false}")));
    }
}
