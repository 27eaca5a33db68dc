package kd.hrmp.hrpi.opplugin.web.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

class InitSaveOpTest {

    @Test
    void employeeInitChecksLocallyThenInBatchAndSavesThePersonInBatch() {
        // row 3 lists its newest primary row first: the ordering must still find it
        List<String> out = Cases.run("employeeinit-save");
        assertEquals(List.of("MESSAGE FatalError hrpi_employeeinit row=0 id=1: 用工关系状态不能为空。",
                "MESSAGE FatalError hrpi_employeeinit row=1 id=2: 工号W1已被其他人员使用。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_employee rows=2", "TABLE hrpi_empentrel rows=1", "TABLE hrpi_empposorgrel rows=2",
                "TABLE hrpi_percontact rows=1", "TABLE hrpi_percre rows=1"), Cases.lines(out, "TABLE"));
        String employee = "{\"id\":3000000000003,\"empnumber\":\"W3\",\"name\":\"Sun\",\"iscurrentversion\":true}";
        assertEquals("ROW hrpi_employee " + employee, Cases.lines(out, "ROW hrpi_employee").get(1));
        assertEquals("ROW hrpi_empentrel {\"laborrelstatus\":{\"id\":1,\"ishired\":true},\"entrydate\":\"2020-01-01\",\"startdate\":\"2020-01-01\",\"enddate\":\"2999-12-31\","
                + "\"ishired\":true,\"employee\":" + employee + ",\"id\":3000000000004}", Cases.lines(out, "ROW hrpi_empentrel").get(0));
        assertEquals("ROW hrpi_percre {\"credentialstype\":{\"id\":1010},\"number\":\"C3\",\"ismajor\":true,\"employee\":" + employee
                + ",\"id\":3000000000008}", Cases.lines(out, "ROW hrpi_percre").get(0));
        assertTrue(Cases.lines(out, "ROW hrpi_empposorgrel").stream().allMatch(row -> row.contains("\"employee\":" + employee)));
    }

    @Test
    void reEmploymentRelinksOlderVersionsAndDropsTheUnusedGlobalPerson() {
        List<String> out = Cases.run("reemployment-save");
        assertEquals(List.of("MESSAGE FatalError hrpi_reemployment row=1 id=102: 员工E9不存在。",
                "MESSAGE FatalError hrpi_reemployment row=2 id=103: 编号和工号不能同时为空。",
                "MESSAGE FatalError hrpi_reemployment row=3 id=104: 上期员工W8不存在当前版本。",
                "MESSAGE FatalError hrpi_reemployment row=4 id=105: 上期员工E3的全局人员不能为空。"), Cases.lines(out, "MESSAGE"));
        String gp1 = "{\"id\":1,\"number\":\"GP1\"}";
        assertEquals("ROW hrpi_employee {\"id\":22,\"number\":\"E2\",\"empnumber\":\"W2\",\"iscurrentversion\":false,\"globalperson\":" + gp1
                + ",\"oldempnumber\":\"\",\"oldemployee\":{\"id\":11,\"number\":\"E1\",\"empnumber\":\"W1\",\"iscurrentversion\":true,\"globalperson\":"
                + gp1 + "}}", Cases.lines(out, "ROW hrpi_employee").get(2));
        assertEquals(List.of("TABLE hrpi_employee rows=4", "TABLE hrpi_globalperson rows=1"), Cases.lines(out, "TABLE"));
        assertEquals(List.of("ROW hrpi_globalperson " + gp1), Cases.lines(out, "ROW hrpi_globalperson"));
    }
}
