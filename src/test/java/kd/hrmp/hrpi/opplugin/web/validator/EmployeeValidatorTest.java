/*
 * Runs named employee cases through Cases.run and checks the tagged lines they print. MESSAGE
 * lines show which rows a validator refused, by row index and id. TABLE and ROW lines show what
 * the tables hold after the operation. Each test pins both the refusals and what stayed stored.
 */
package kd.hrmp.hrpi.opplugin.web.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 员工校验器：工号、员工系统ID、主员工、单记录信息组
 */
class EmployeeValidatorTest {

    @Test
    void empNumberMayNotClashWithAnotherHiredEmployee() {
        // Rows 0 and 2 must be refused for a duplicate employee number. Row 1 passes without a
        // message.
        List<String> out = Cases.run("empnumber-repeat");
        // A: open relation starting inside 9's period; B: after 8's and a deleted employee's; C: overlaps 7's
        assertEquals(List.of("MESSAGE Error hrpi_employee row=0 id=5: 工号不允许重复。",
                "MESSAGE Error hrpi_employee row=2 id=4: 工号不允许重复。"), Cases.lines(out, "MESSAGE"));
        // The last line printed is a ROW line. It must show employee 6 holding number B, the
        // number of the row that passed.
        assertEquals("ROW hrpi_employee {\"id\":6,\"empnumber\":\"B\"}", out.get(out.size() - 1));
    }

    @Test
    void numberMayNotBeHeldByAnotherEmployee() {
        // Only row 0 is refused, because its system ID number is already held by another employee.
        List<String> out = Cases.run("employee-number-unique");
        assertEquals(List.of("MESSAGE Error hrpi_employee row=0 id=0: 员工系统ID工号不允许重复。"), Cases.lines(out, "MESSAGE"));
        // The first ROW line must still be the stored employee 9 with number E001 and name Li.
        assertEquals("ROW hrpi_employee {\"id\":9,\"boid\":9,\"number\":\"E001\",\"name\":\"Li\"}", Cases.lines(out, "ROW").get(0));
    }

    @Test
    void aPersonNeedsAPrimaryEmployee() {
        // Row 0 is an Error because no primary employee would remain at that time. Row 1 only
        // draws a Warning that it becomes the primary.
        List<String> out = Cases.run("primary-employee");
        assertEquals(List.of("MESSAGE Error hrpi_employee row=0 id=0: 同一时间下，必须有一个主员工。",
                "MESSAGE Warning hrpi_employee row=1 id=0: 当前员工将设置为主员工"), Cases.lines(out, "MESSAGE"));
        // person 8 has a stored primary, so its non-primary M2 passes
        assertEquals(List.of("TABLE hrpi_employee rows=4"), Cases.lines(out, "TABLE"));
    }

    @Test
    void singleRowInfoGroupTakesNoSecondRow() {
        // Row 1 is the only row that draws no message. The other three share the one text kept in
        // taken.
        List<String> out = Cases.run("singleform-save");
        // rows 2 and 3 are two new rows of employee 5, who has none stored
        String taken = " id=0: 当前信息组已存在数据，不允许新增。";
        assertEquals(List.of("MESSAGE Error hrpi_percontact row=0" + taken, "MESSAGE Error hrpi_percontact row=2" + taken,
                "MESSAGE Error hrpi_percontact row=3" + taken), Cases.lines(out, "MESSAGE"));
        // After the refusals the table must report two rows. The last ROW line must be the stored
        // contact id 12 of employee 4.
        assertEquals(List.of("TABLE hrpi_percontact rows=2"), Cases.lines(out, "TABLE"));
        assertEquals("ROW hrpi_percontact {\"id\":12,\"employee\":{\"id\":4},\"phone\":\"13800000004\"}", out.get(out.size() - 1));
    }
}
