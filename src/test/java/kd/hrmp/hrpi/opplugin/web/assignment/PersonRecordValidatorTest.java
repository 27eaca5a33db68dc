/*
 * Runs person-record validators through named cases: language certificate against language, join
 * date against first join date, stored departure against entry, trial dates, one trial period per
 * assignment, and birthday before today. Each test checks the exact message line and then the
 * table count or the rows that remain.
 */
package kd.hrmp.hrpi.opplugin.web.assignment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 人员信息（语言、服务年限、离职、试用期、生日）校验：每个用例第一行通过、第二行不通过
 */
class PersonRecordValidatorTest {

    @Test
    void certificateMustBeOfTheLanguage() {
        List<String> out = Cases.run("perlgability-language");
        // FatalError leaves just the passing row in the table.
        assertEquals(List.of("MESSAGE FatalError hrpi_perlgability row=1 id=0: 当前语言证书对应的语言种类错误，请修改。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_perlgability rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void joinDateNotBeforeTheFirstJoinDate() {
        List<String> out = Cases.run("perserlen-joincomdate");
        assertEquals(List.of("MESSAGE Error hrpi_perserlen row=1 id=0: 本次加入集团日期需大于等于首次加入集团日期。"), Cases.lines(out, "MESSAGE"));
    }

    @Test
    void storedDepartureNotBeforeEntry() {
        List<String> out = Cases.run("termination-departdate");
        // the new third row departs before its entry too, but only stored rows are checked
        assertEquals(List.of("MESSAGE Error hrpi_terminfo row=1 id=2: 离职日期“2024-01-05”应晚于等于本次雇佣的入职日期“2024-01-10”。"), Cases.lines(out, "MESSAGE"));
        // All three rows remain after the error on row 1.
        assertEquals(List.of("TABLE hrpi_terminfo rows=3"), Cases.lines(out, "TABLE"));
    }

    @Test
    void expectedEndNotBeforeTrialStartAndDatesCleared() {
        List<String> out = Cases.run("trialperiod-begindate");
        assertEquals(List.of("MESSAGE Error hrpi_trialperiod row=1 id=0: 预计转正日期不能早于试用开始日期。"), Cases.lines(out, "MESSAGE"));
        // Only one row is printed, and its preenddate of 2024-06-30 is not earlier than its
        // trialstartdate of 2024-01-01.
        assertEquals(List.of("ROW hrpi_trialperiod {\"id\":3000000000001,\"trialstartdate\":\"2024-01-01\",\"preenddate\":\"2024-06-30\"}"),
                Cases.lines(out, "ROW"));
    }

    @Test
    void oneTrialPeriodPerAssignment() {
        List<String> out = Cases.run("trialperiod-single");
        assertEquals(List.of("MESSAGE Error hrpi_trialperiod row=1 id=0: 员工已存在试用期，不允许重复新增。"), Cases.lines(out, "MESSAGE"));
        // The stored trial period id 7 for assignment 100 must still be in the output, so the
        // duplicate did not replace it.
        assertTrue(out.contains("ROW hrpi_trialperiod {\"id\":7,\"assignment\":{\"id\":100},\"trialstartdate\":\"2024-02-01\"}"));
    }

    @Test
    void birthdayBeforeToday() {
        List<String> out = Cases.run("birthday");
        assertEquals(List.of("MESSAGE Error hrpi_employee row=1 id=0: 出生日期应早于当前日期。"), Cases.lines(out, "MESSAGE"));
        // One employee row remains; the row with a birthday not before today was not written.
        assertEquals(List.of("TABLE hrpi_employee rows=1"), Cases.lines(out, "TABLE"));
    }
}
