/*
 * Runs the date and required-field case files for employment history, appointment, dispatch and
 * rotation, and checks their messages and stored rows. assertSecondRowFails covers the common
 * shape: one expected message and one stored row.
 */
package kd.hrmp.hrpi.opplugin.web.assignment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 任职、任免、外派、轮岗的日期和必录校验：每个用例第一行通过、第二行不通过
 */
class EmpPosOrgRelValidatorTest {

    /**
     * Asserts exactly this one message and a single ROW line, the passing row.
     */
    private static void assertSecondRowFails(String caseName, String message) {
        List<String> out = Cases.run(caseName);
        assertEquals(List.of(message), Cases.lines(out, "MESSAGE"));
        assertEquals(1, Cases.lines(out, "ROW").size());
    }

    @Test
    void startDateNotBeforeTheAdminOrg() {
        assertSecondRowFails("empposorgrel-adminorg-effect", "MESSAGE Error hrpi_empposorgrel row=1 id=0: 任职开始日期应晚于或等于行政组织的生效日期。");
    }

    @Test
    void startDateNotBeforeTheJobWhenThereIsNoPosition() {
        assertSecondRowFails("empposorgrel-job-effect", "MESSAGE Error hrpi_empposorgrel row=1 id=0: 任职开始日期应晚于或等于职位的生效日期。");
    }

    @Test
    void startDateNotBeforeAPositionThatIsNotStandard() {
        assertSecondRowFails("empposorgrel-position-effect", "MESSAGE Error hrpi_empposorgrel row=1 id=0: 任职开始日期应晚于或等于岗位的生效日期。");
    }

    @Test
    void startDateNotBeforeAStandardPosition() {
        assertSecondRowFails("empposorgrel-stdposition-effect", "MESSAGE Error hrpi_empposorgrel row=1 id=0: 任职开始日期应晚于或等于标准岗位的生效日期。");
    }

    @Test
    void startDateNotBeforeTheAdminOrgFirstEffectiveDay() {
        // This start-date check reports a FatalError, while the other effective-date checks here
        // report Error.
        assertSecondRowFails("startdate-adminorg-firstbsed", "MESSAGE FatalError hrpi_empposorgrel row=1 id=0: 开始日期应晚于等于管理部门的最早生效日期");
    }

    @Test
    void jobMustBeThePositionsJob() {
        assertSecondRowFails("empposorgrel-sameposition", "MESSAGE FatalError hrpi_empposorgrel row=1 id=0: 岗位“P1”的职位与维护的职位“J5”不一致。");
    }

    @Test
    void positionOrJobIsRequired() {
        assertSecondRowFails("empposorgrel-mustinput", "MESSAGE Error hrpi_empposorgrel row=1 id=0: 岗位和职位不能同时为空。");
    }

    @Test
    void rotationUnitsOfType0NeedPositionOrJob() {
        // the unit of type 1 has neither and passes; the failing unit is named once
        List<String> out = Cases.run("rotation-mustinput");
        // Only the type-0 unit that has neither position nor job is reported, and it is reported
        // once.
        assertEquals(List.of("MESSAGE Error hrpi_rotunit row=1 id=0: 岗位和职位不能同时为空。"), Cases.lines(out, "MESSAGE"));
        // Two ROW lines remain, because the failing unit's error does not remove any stored row.
        assertEquals(2, Cases.lines(out, "ROW").size());
    }

    @Test
    void appointmentNeedsPositionOrJob() {
        assertSecondRowFails("aptrmvrel-mustinput", "MESSAGE Error hrpi_appointremoverel row=1 id=0: 岗位和职位不能同时为空。");
    }

    @Test
    void dismissalNotBeforeAppointment() {
        assertSecondRowFails("aptrmvrel-dismissdate", "MESSAGE Error hrpi_appointremoverel row=1 id=0: 免职日期应晚于等于任命日期。");
    }

    @Test
    void dispatchStartsNotAfterItsPlannedEnd() {
        // The start date must not be after the planned end; an equal date passes.
        assertSecondRowFails("dispatch-date", "MESSAGE FatalError hrpi_dispatch row=1 id=0: 外派开始日期应早于或等于外派计划结束日期。");
    }
}
