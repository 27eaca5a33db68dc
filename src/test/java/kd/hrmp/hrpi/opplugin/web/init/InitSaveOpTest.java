/*
 * Tests employee initialisation and re-employment saves. The second test first runs the init case,
 * then calls the save operation directly on a row built with DataStore. It then reads committed
 * rows, so its expectations rest on the state that case leaves behind. A passing init row creates
 * a global person, an employee and relation rows that all embed the same new employee.
 * Re-employment moves employees onto the earlier employee's global person and removes the global
 * person left unused.
 */
package kd.hrmp.hrpi.opplugin.web.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hrmp.hrpi.opplugin.web.Cases;

class InitSaveOpTest {

    @Test
    void employeeInitChecksLocallyThenInBatchAndSavesThePersonInBatch() {
        // row 3 lists its newest primary row first: the ordering must still find it; row 4 takes row 3's new number
        List<String> out = Cases.run("employeeinit-save");
        // Rows 0, 1 and 3 fail: row 0 has no labour relation status, and rows 1 and 3 reuse an
        // employee number already taken.
        assertEquals(List.of("MESSAGE FatalError hrpi_employeeinit row=0 id=1: 用工关系状态不能为空。",
                "MESSAGE FatalError hrpi_employeeinit row=1 id=2: 工号W1已被其他人员使用。",
                "MESSAGE FatalError hrpi_employeeinit row=3 id=4: 工号W3已被其他人员使用。"), Cases.lines(out, "MESSAGE"));
        // Counts show two global persons, three employees, two assignment relations and one row in
        // each other relation table.
        assertEquals(List.of("TABLE hrpi_globalperson rows=2", "TABLE hrpi_employee rows=3", "TABLE hrpi_empentrel rows=1", "TABLE hrpi_empposorgrel rows=2",
                "TABLE hrpi_percontact rows=1", "TABLE hrpi_percre rows=1"), Cases.lines(out, "TABLE"));
        // The new global person gets number "1" and the init row's name Sun, and is the second
        // global person printed.
        String globalPerson = "{\"id\":3000000000003,\"number\":\"1\",\"name\":\"Sun\"}";
        assertEquals("ROW hrpi_globalperson " + globalPerson, Cases.lines(out, "ROW hrpi_globalperson").get(1));
        // This employee JSON, with the global person embedded, must appear nested in the
        // employment relation, the certificate and every assignment relation.
        String employee = "{\"id\":3000000000004,\"number\":\"1\",\"empnumber\":\"W3\",\"name\":\"Sun\",\"iscurrentversion\":true,\"globalperson\":"
                + globalPerson + "}";
        assertEquals("ROW hrpi_employee " + employee, Cases.lines(out, "ROW hrpi_employee").get(1));
        // The employment relation runs from its entry date 2020-01-01 to 2999-12-31, and ishired
        // is true, as for labour status 1.
        assertEquals("ROW hrpi_empentrel {\"laborrelstatus\":{\"id\":1,\"ishired\":true},\"entrydate\":\"2020-01-01\",\"startdate\":\"2020-01-01\",\"enddate\":\"2999-12-31\","
                + "\"ishired\":true,\"employee\":" + employee + ",\"id\":3000000000006}", Cases.lines(out, "ROW hrpi_empentrel").get(0));
        assertEquals("ROW hrpi_percre {\"credentialstype\":{\"id\":1010},\"number\":\"C3\",\"ismajor\":true,\"employee\":" + employee
                + ",\"id\":3000000000010}", Cases.lines(out, "ROW hrpi_percre").get(0));
        // allMatch is true on an empty stream, but the TABLE check above already fixes two
        // assignment relations.
        assertTrue(Cases.lines(out, "ROW hrpi_empposorgrel").stream().allMatch(row -> row.contains("\"employee\":" + employee)));
    }

    @Test
    void reEmploymentOfAnInitialisedEmployeeTakesThePreviousGlobalPerson() {
        // Only the data this case leaves behind is needed; its output lines are ignored.
        Cases.run("employeeinit-save");
        // The row names the new employee by empnumber W3 and the earlier employee by oldemployee
        // E1.
        DynamicObject reEmployment = DataStore.newRow("hrpi_reemployment");
        reEmployment.set("id", 201L);
        reEmployment.set("number", "");
        reEmployment.set("empnumber", "W3");
        reEmployment.set("oldemployee", "E1");
        reEmployment.set("oldempnumber", "");
        // Runs save locally with default options. On failure, the result's message becomes the
        // assertion text.
        OperationResult result = new OperationServiceImpl().localInvokeOperation("save", new DynamicObject[]{reEmployment}, OperateOption.create());
        assertTrue(result.isSuccess(), result.getMessage());
        List<DynamicObject> employees = List.copyOf(DataStore.committedRows("hrpi_employee"));
        // The three employees stored by the init case remain, and no employee is added.
        assertEquals(3, employees.size());
        // 新建的当前版本与其版本都改指上期员工的全局人员，初始化新建的全局人员删除
        assertTrue(employees.stream().allMatch(employee -> employee.getLong("globalperson.id") == 1L));
        // Of the committed global persons only GP1 is left, with id 1.
        assertEquals(List.of("GP1"), DataStore.committedRows("hrpi_globalperson").stream().map(row -> row.getString("number")).toList());
    }

    @Test
    void failingNestedSaveNamesItsValidationMessage() {
        List<String> out = Cases.run("employeeinit-percre-invalid");
        // A nested save's validation text surfaces in the RESULT message after the exception class
        // name. No ROW lines follow, so nothing from the case was stored.
        assertTrue(out.get(0).startsWith("RESULT success=false message=kd.bos.exception.KDBizException: “证件号码”格式不正确，请修改。"), out.get(0));
        assertEquals(List.of(), Cases.lines(out, "ROW"));
    }

    @Test
    void reEmploymentRelinksOlderVersionsAndDropsTheUnusedGlobalPerson() {
        List<String> out = Cases.run("reemployment-save");
        // Four rows fail for separate reasons: unknown employee E9, number and employee number
        // both empty, earlier employee W8 without a current version, and earlier employee E3
        // without a global person.
        assertEquals(List.of("MESSAGE FatalError hrpi_reemployment row=1 id=102: 员工E9不存在。",
                "MESSAGE FatalError hrpi_reemployment row=2 id=103: 编号和工号不能同时为空。",
                "MESSAGE FatalError hrpi_reemployment row=3 id=104: 上期员工W8不存在当前版本。",
                "MESSAGE FatalError hrpi_reemployment row=4 id=105: 上期员工E3的全局人员不能为空。"), Cases.lines(out, "MESSAGE"));
        String gp1 = "{\"id\":1,\"number\":\"GP1\"}";
        // Old version 22 of E2, the third employee row, now points at GP1, the same global person
        // as its earlier employee 11.
        assertEquals("ROW hrpi_employee {\"id\":22,\"number\":\"E2\",\"empnumber\":\"W2\",\"iscurrentversion\":false,\"globalperson\":" + gp1
                + ",\"oldempnumber\":\"\",\"oldemployee\":{\"id\":11,\"number\":\"E1\",\"empnumber\":\"W1\",\"iscurrentversion\":true,\"globalperson\":"
                + gp1 + "}}", Cases.lines(out, "ROW hrpi_employee").get(2));
        assertEquals(List.of("TABLE hrpi_employee rows=4", "TABLE hrpi_globalperson rows=1"), Cases.lines(out, "TABLE"));
        // GP1 is the only global person left, so the one created for the re-employment was
        // removed.
        assertEquals(List.of("ROW hrpi_globalperson " + gp1), Cases.lines(out, "ROW hrpi_globalperson"));
    }
}
