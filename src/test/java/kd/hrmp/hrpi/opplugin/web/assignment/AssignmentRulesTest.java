/*
 * Runs the case files for assignment and assignment-management checks and compares the MESSAGE
 * lines in order, the stored rows or the table counts. Fatal errors stop a row from being saved or
 * deleted, while a warning does not.
 */
package kd.hrmp.hrpi.opplugin.web.assignment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 组织分配与组织分配管理的校验：每个用例一行通过、一行不通过
 */
class AssignmentRulesTest {

    @Test
    void deletingKeepsOneManagementRowPerAssignment() {
        List<String> out = Cases.run("assignmentmag-delete-keepone");
        // Deleting management row id 3 is refused because one management row must remain for its
        // assignment.
        assertEquals(List.of("MESSAGE FatalError hrpi_assignmentmag row=1 id=3: 至少保留一条组织分配管理主体记录。"), Cases.lines(out, "MESSAGE"));
        // Both rows stay, one for each of assignments 7 and 8.
        assertEquals(List.of("ROW hrpi_assignmentmag {\"id\":2,\"assignment\":{\"id\":7}}", "ROW hrpi_assignmentmag {\"id\":3,\"assignment\":{\"id\":8}}"),
                Cases.lines(out, "ROW"));
    }

    @Test
    void managementRowsAreValidatedWithTheSavedAssignmentAndNotSaved() {
        List<String> out = Cases.run("assignmentmag-save");
        // The expected text ends with a semicolon, so the comparison must keep it.
        assertEquals(List.of("MESSAGE FatalError hrpi_assignment row=1 id=12: 该员工下未匹配到“组织分配号”。;"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_assignment rows=2"), Cases.lines(out, "TABLE"));
        // get(1) is the second ROW line: assignment 12 of employee 6, stored even though a
        // management row for it failed.
        assertEquals("ROW hrpi_assignment {\"id\":12,\"employee\":{\"id\":6}}", Cases.lines(out, "ROW").get(1));
    }

    @Test
    void theOnlyAssignmentOfTheEmployeeIsFilledIn() {
        List<String> out = Cases.run("assignment-sameemployee");
        assertEquals(List.of("MESSAGE FatalError hrpi_empposorgrel row=1 id=0: 该员工下未匹配到“组织分配号”。"), Cases.lines(out, "MESSAGE"));
        // The passing row is stored with assignment 10, whose employee is the same employee 5.
        assertEquals(List.of("ROW hrpi_empposorgrel {\"id\":3000000000001,\"employee\":{\"id\":5},\"assignment\":{\"id\":10,\"employee\":{\"id\":5}}}"),
                Cases.lines(out, "ROW"));
    }

    @Test
    void everyEmployeeKeepsAPrimaryAssignment() {
        List<String> out = Cases.run("assignment-primary");
        // The stored row id 2 is refused because the employee would be left without a primary
        // assignment. The new row 2 only gets a warning that it becomes primary, so all three rows
        // end up stored.
        assertEquals(List.of("MESSAGE FatalError hrpi_assignment row=1 id=2: 当前员工，至少存在一条“是否主组织分配=是”的记录。",
                "MESSAGE Warning hrpi_assignment row=2 id=0: 当前组织分配将设置为主组织分配，请确认。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_assignment rows=3"), Cases.lines(out, "TABLE"));
    }

    @Test
    void effectivePrimaryAssignmentsMayNotOverlap() {
        List<String> out = Cases.run("employee-dateoverlap");
        // Only the non-overlapping primary assignment is stored.
        assertEquals(List.of("MESSAGE FatalError hrpi_assignment row=1 id=0: 同一个员工，在同一时间下，只能有一个生效的主组织分配。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_assignment rows=1"), Cases.lines(out, "TABLE"));
    }
}
