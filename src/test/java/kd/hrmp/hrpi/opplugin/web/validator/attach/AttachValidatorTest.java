/*
 * Runs cases for validators on information attached to an employee: a trial period's tutor, its
 * assignment, and the contact email and phone. Each test checks the MESSAGE lines and then the
 * TABLE count or ROW lines that show what stayed stored.
 */
package kd.hrmp.hrpi.opplugin.web.validator.attach;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 员工附属信息校验器：导师、组织分配、联系信息唯一
 */
class AttachValidatorTest {

    @Test
    void tutorMustStillBeHired() {
        // The tutor of row 0 has left, which gives an Error rather than a FatalError. One row
        // stays in the table.
        List<String> out = Cases.run("tutor-leave");
        assertEquals(List.of("MESSAGE Error hrpi_trialperiod row=0 id=0: 导师已离职，请修改导师信息。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_trialperiod rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void assignmentMustBelongToTheEmployee() {
        // Row 0 has no employee and gets its own message instead of the assignment check. Row 1's
        // assignment is not under its employee. Both are FatalErrors.
        List<String> out = Cases.run("same-assignment");
        assertEquals(List.of("MESSAGE FatalError hrpi_trialperiod row=0 id=0: 员工不能为空。",
                "MESSAGE FatalError hrpi_trialperiod row=1 id=0: 当前员工下不存在该组织分配。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_trialperiod rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void emailOfAHiredOtherPersonIsTaken() {
        // Only row 0 clashes, because its email is held by another person who is still hired.
        List<String> out = Cases.run("percontact-email");
        assertEquals(List.of("MESSAGE Error hrpi_percontact row=0 id=0: “个人邮箱” 值 “a@x.cn” 已存在，请输入其他值。"), Cases.lines(out, "MESSAGE"));
        // employee 5 (no contact row stored) is the same person as employee 2 and may share a@x.cn
        assertEquals(List.of("TABLE hrpi_percontact rows=4"), Cases.lines(out, "TABLE"));
    }

    @Test
    void phoneOfAnotherPersonIsTakenButNotTheRowsOwn() {
        // Only row 0 clashes on phone. The other rows pass.
        List<String> out = Cases.run("percontact-phone");
        assertEquals(List.of("MESSAGE Error hrpi_percontact row=0 id=0: “手机号码”已存在，请修改。"), Cases.lines(out, "MESSAGE"));
        // employee 5 (no contact row stored) is the same person as employee 4 and may share its phone
        assertEquals(List.of("ROW hrpi_percontact {\"phone\":\"13800000002\",\"id\":20,\"employee\":{\"id\":2}}",
                "ROW hrpi_percontact {\"phone\":\"13800000004\",\"id\":40,\"employee\":{\"id\":4},\"peremail\":\"d@x.cn\"}",
                "ROW hrpi_percontact {\"phone\":\"13800000004\",\"id\":3000000000001,\"employee\":{\"id\":5}}"), Cases.lines(out, "ROW"));
    }
}
