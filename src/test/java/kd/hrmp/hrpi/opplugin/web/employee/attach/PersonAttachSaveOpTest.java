/*
 * Covers saves of personal attachment data. For certificates it checks number format and that a
 * major certificate fills and syncs the employee, plus duplicate numbers across different persons.
 * It also checks that one employee keeps a single highest-degree education, and the date order for
 * qualifications and patents. Message lines are matched exactly; some tests compare the entire
 * output.
 */
package kd.hrmp.hrpi.opplugin.web.employee.attach;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 个人附属信息保存：证件、教育经历、从业资格、专利
 */
class PersonAttachSaveOpTest {

    @Test
    void majorCertificateFillsAndSyncsTheEmployee() {
        List<String> out = Cases.run("percre-save");
        // 行 1 校验码错、行 2 只有 17 位、行 3 出生日期（2 月 30 日）不存在；行 4 以 X 为校验码，通过
        String wrongFormat = " id=0: “证件号码”格式不正确，请修改。";
        // Rows 1 to 3 get the same text, so only the row number tells the three failures apart.
        assertEquals(List.of("MESSAGE FatalError hrpi_percre row=1" + wrongFormat, "MESSAGE FatalError hrpi_percre row=2" + wrongFormat,
                "MESSAGE FatalError hrpi_percre row=3" + wrongFormat), Cases.lines(out, "MESSAGE"));
        // New row 3000000000001 is major and gains birthday 1991-02-03, which is digits 7 to 14 of
        // its number 110101199102030015. It also gains a gender. Stored row 11 stays non-major.
        // The row for employee 1005 gets no birthday.
        assertEquals(List.of("ROW hrpi_percre {\"id\":11,\"employee\":{\"id\":1001},\"credentialstype\":{\"id\":2000},\"number\":\"P1\",\"ismajor\":false}",
                "ROW hrpi_percre {\"id\":3000000000001,\"employee\":{\"id\":1001},\"credentialstype\":{\"id\":1010},\"number\":\"110101199102030015\","
                        + "\"ismajor\":true,\"birthday\":\"1991-02-03\",\"percardname\":\"Li\",\"gender\":{\"id\":1}}",
                "ROW hrpi_percre {\"id\":3000000000002,\"employee\":{\"id\":1005},\"credentialstype\":{\"id\":1010},\"number\":\"11010519491231002X\","
                        + "\"percardname\":\"Zhou\"}"), Cases.lines(out, "ROW hrpi_percre"));
        // 新版本（boid 1001）带同步的出生日期
        assertTrue(out.get(out.size() - 1).startsWith("ROW hrpi_employee {\"id\":3000000000003,\"name\":\"Li\",\"gender\":{\"id\":1},"
                + "\"birthday\":\"1991-02-03\",\"globalperson\":{\"id\":9},\"boid\":1001,\"bsed\":"));
    }

    @Test
    void sameNumberIsSharedOnlyWithinOnePerson() {
        // rows 0-1: a new employee without global person shares with its old employee, either order;
        // row 3: its employee has none and its old employee is not stored; row 4 has no employee;
        // rows 5-6: one employee not stored, named from the row
        List<String> out = Cases.run("percre-duplicate");
        // Only rows 3 and 6 fail. Each message names the other holder's name and employee number.
        assertEquals(List.of("MESSAGE FatalError hrpi_percre row=3 id=0: 证件号码与员工（姓名：Wang，工号：E2002）重复，请修改。",
                "MESSAGE FatalError hrpi_percre row=6 id=0: 证件号码与员工（姓名：Qian，工号：E2005）重复，请修改。"), Cases.lines(out, "MESSAGE"));
    }

    @Test
    void lastFlaggedEducationIsTheOnlyHighestDegree() {
        // Employee 1's stored rows 5, 8 and 9 all lose the flag, while employee 2's row 12 keeps
        // it, so clearing stays within one employee.
        List<String> out = Cases.run("pereduexp-highestdegree");
        // of two new rows of one employee only the last stays flagged
        assertEquals(List.of("RESULT success=true", "TABLE hrpi_pereduexp rows=6",
                "ROW hrpi_pereduexp {\"id\":5,\"employee\":{\"id\":1},\"ishighestdegree\":false}",
                "ROW hrpi_pereduexp {\"id\":8,\"employee\":{\"id\":1},\"ishighestdegree\":false}",
                "ROW hrpi_pereduexp {\"id\":9,\"employee\":{\"id\":1},\"ishighestdegree\":false}",
                "ROW hrpi_pereduexp {\"id\":12,\"employee\":{\"id\":2},\"ishighestdegree\":true}",
                "ROW hrpi_pereduexp {\"id\":3000000000001,\"employee\":{\"id\":1},\"ishighestdegree\":false}",
                "ROW hrpi_pereduexp {\"id\":3000000000002,\"employee\":{\"id\":1},\"ishighestdegree\":true}"), out);
    }

    @Test
    void registrationMustBeBeforeTheEndDate() {
        List<String> out = Cases.run("perocpqual-date");
        // The whole output is compared. Only the passing row is stored, with registration
        // 2024-01-01 before its end 2024-12-31.
        assertEquals(List.of("MESSAGE FatalError hrpi_perocpqual row=1 id=0: 聘任或注册日期应早于聘任终止日期。", "RESULT success=false",
                "TABLE hrpi_perocpqual rows=1",
                "ROW hrpi_perocpqual {\"id\":3000000000001,\"registratedate\":\"2024-01-01\",\"enddate\":\"2024-12-31\"}"), out);
    }

    @Test
    void patentStartMayNotBeAfterItsEnd() {
        List<String> out = Cases.run("rsmpatinv-date");
        // Start and end are both 2024-02-02 and the row passes, so equal dates are allowed here,
        // unlike the strict qualification rule above.
        assertEquals(List.of("MESSAGE FatalError hrpi_rsmpatinv row=1 id=0: 专利期限开始日期应早于或等于专利期限结束日期。", "RESULT success=false",
                "TABLE hrpi_rsmpatinv rows=1",
                "ROW hrpi_rsmpatinv {\"id\":3000000000001,\"ptstartdate\":\"2024-02-02\",\"ptendingdate\":\"2024-02-02\"}"), out);
    }
}
