/*
 * Runs cases against stored employment data. They cover assignment start dates, departure against
 * the next employment's entry, work-year adjustments, trial start against the current entry, and
 * the hired state for information collection. Message lines are compared exactly, so both the text
 * and the severity are fixed. ROW and TABLE lines show which edits were kept.
 */
package kd.hrmp.hrpi.opplugin.web.assignment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 组织分配、雇佣、离职、服务年限与试用期校验（读库中数据）：每个用例第一行通过、第二行不通过
 */
class EmploymentValidatorTest {

    @Test
    void startDateNotBeforeTheStoredOne() {
        List<String> out = Cases.run("assignment-startdate-late");
        // The stored newest start is 2024-01-01, and row id 101 still shows 2024-01-01 after its
        // rejected edit.
        assertEquals(List.of("MESSAGE FatalError hrpi_assignment row=1 id=101: 组织分配的开始日期应晚于等于当前记录的最新开始日期“2024-01-01”"),
                Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("ROW hrpi_assignment {\"id\":100,\"startdate\":\"2024-01-01\"}", "ROW hrpi_assignment {\"id\":101,\"startdate\":\"2024-01-01\"}"),
                Cases.lines(out, "ROW"));
    }

    @Test
    void departureNotAfterTheNextEmploymentsEntry() {
        List<String> out = Cases.run("termination-next-entrydate");
        assertEquals(List.of("MESSAGE Error hrpi_terminfo row=1 id=2: 离职日期“2024-02-14”应早于等于下一次雇佣的入职日期“2024-02-09”。"), Cases.lines(out, "MESSAGE"));
        // A departure of 2024-02-14 is after the next entry of 2024-02-09, so the stored row keeps
        // its departdate of 2024-02-09.
        assertEquals("ROW hrpi_terminfo {\"id\":2,\"empstage\":{\"id\":33},\"departdate\":\"2024-02-09\"}", out.get(out.size() - 1));
    }

    @Test
    void workTimeAdjustmentWithinTheActualYears() {
        List<String> out = Cases.run("perserlen-adjust");
        assertEquals(List.of("MESSAGE Error hrpi_perserlen row=1 id=0: 调整工作年限不能超出当前实际年限。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_perserlen rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void trialStartNotBeforeTheCurrentEntry() {
        // employee 12's earlier relation (2019) is not the current one
        List<String> out = Cases.run("trialperiod-entrydate");
        // There are two errors from one case: row 1's trial start comes before the current entry,
        // and row 2 leaves the start empty. Only one row ends up stored.
        assertEquals(List.of("MESSAGE Error hrpi_trialperiod row=1 id=0: 试用开始日期应晚于等于入职日期。",
                "MESSAGE Error hrpi_trialperiod row=2 id=0: 试用开始日期不能为空。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_trialperiod rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void notHiredIsOnlyWarnedWhenAnotherPasses() {
        // employee 12 was hired in a relation that is no longer the current one
        List<String> out = Cases.run("infocollect-hired");
        // The rule yields a Warning rather than an Error, so RESULT stays success.
        assertEquals(List.of("MESSAGE Warning hrpi_assignment row=1 id=0: E002：非在职人员无法继续发起信息采集。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("RESULT success=true"), Cases.lines(out, "RESULT"));
    }
}
