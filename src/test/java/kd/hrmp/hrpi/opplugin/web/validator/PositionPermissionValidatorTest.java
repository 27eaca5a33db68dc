/*
 * Runs permission cases for position and job relation rows under the current user's data
 * permissions. Each test expects a FatalError naming the position, administrative organization or
 * job the user may not access, and checks how many rows the table holds afterwards.
 */
package kd.hrmp.hrpi.opplugin.web.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 岗位校验：当前用户（1）没有数据权限的行政组织、岗位被拒绝；职位只在组织分配的组织启用职位序列管控时校验
 */
class PositionPermissionValidatorTest {

    @Test
    void positionNotGrantedIsRefused() {
        // Only row 1, with position P2, is refused, and the table reports one row.
        List<String> out = Cases.run("position-permission");
        assertEquals(List.of("MESSAGE FatalError hrpi_empposorgrel row=1 id=0: 当前用户没有岗位“P2”的数据权限。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_empposorgrel rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void adminOrgNotGrantedIsRefused() {
        // Only row 1 is refused, for organization O6. No other row draws a message.
        List<String> out = Cases.run("empposorgrel-position");
        assertEquals(List.of("MESSAGE FatalError hrpi_empposorgrel row=1 id=0: 当前用户没有行政组织“O6”的数据权限。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_empposorgrel rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void jobNotGrantedIsRefusedOnlyUnderJobSequenceControl() {
        List<String> out = Cases.run("empjobrel-job");
        // 行 1 的组织启用管控、职位无权限；行 2 的组织未启用，同一职位通过；行 3 的岗位无权限
        assertEquals(List.of("MESSAGE FatalError hrpi_empjobrel row=1 id=0: 当前用户没有职位“J2”的数据权限。",
                "MESSAGE FatalError hrpi_empjobrel row=3 id=0: 当前用户没有岗位“P2”的数据权限。"), Cases.lines(out, "MESSAGE"));
        // Rows 1 and 3 fail, so two rows are left in hrpi_empjobrel.
        assertEquals(List.of("TABLE hrpi_empjobrel rows=2"), Cases.lines(out, "TABLE"));
    }
}
