/*
 * Tests the China tax-info validators for page save, list save and delete. MSG is a String.format
 * prefix filled with level, row and id, and each expected message appends its text to it. The
 * overlap cases check that normal-status segments of one assignment never fall under two tax units
 * at once. That includes segments stretched when a stopped segment is deleted or a start date
 * moves later.
 */
package kd.hrmp.hrpi.opplugin.web.employee.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 员工个税信息（中国）保存、删除校验
 */
class EmployeeTaxCNValidatorTest {

    /**
     * The three %s slots are filled in order: level, row, id.
     */
    private static final String MSG = "MESSAGE %s hrpi_employeetaxcn row=%s id=%s: ";

    @Test
    void pageSaveNeedsTheCredentialTypeNameAndStripsTheEmail() {
        List<String> out = Cases.run("employeetaxcn-pagesave");
        // The stored row gets credentialstypename filled from credential type 1010.
        assertEquals(List.of(String.format(MSG, "Error", 1, 0) + "员工的证件类型、证件号码存在异常，请联系管理员。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("ROW hrpi_employeetaxcn {\"id\":3000000000001,\"employee\":{\"id\":1001,\"nationality\":{\"id\":1},\"birthday\":\"1991-02-03\","
                + "\"gender\":{\"id\":1}},\"taxunit\":{\"id\":7},\"credentialstype\":{\"id\":1010},\"credentialstypename\":\"居民身份证\","
                + "\"percrenumber\":\"110101199102030015\",\"taxstatus\":\"1\",\"email\":\"li@x.com\"}"), Cases.lines(out, "ROW"));
    }

    @Test
    void listSaveFillsFromTheEmployeeInfo() {
        List<String> out = Cases.run("employeetaxcn-listsave");
        // Both messages point at row 1 id 0: a missing credential type and a missing number are
        // reported separately.
        assertEquals(List.of(String.format(MSG, "Error", 1, 0) + "员工的证件类型不存在，请检查员工信息。",
                String.format(MSG, "Error", 1, 0) + "员工的证件号码不存在，请检查员工信息。"), Cases.lines(out, "MESSAGE"));
        // The passing row is filled from the employee: credential type with its name, number,
        // education, taxpayer number, phone, email and empdate. Its taxpayernum equals the
        // credential number.
        assertEquals(List.of("ROW hrpi_employeetaxcn {\"id\":3000000000001,\"employee\":{\"id\":1001,\"nationality\":{\"id\":1},\"birthday\":\"1991-02-03\","
                + "\"gender\":{\"id\":1}},\"taxunit\":{\"id\":7},\"taxstatus\":\"1\",\"startdate\":\"2024-01-01\",\"credentialstype\":{\"id\":1010,\"name\":\"居民身份证\"},"
                + "\"credentialstypename\":\"居民身份证\",\"percrenumber\":\"110101199102030015\",\"education\":{\"id\":4},\"taxpayernum\":\"110101199102030015\","
                + "\"phone\":\"13800138000\",\"email\":\"li@x.com\",\"empdate\":\"2020-01-01\"}"), Cases.lines(out, "ROW"));
    }

    @Test
    void deleteMayNotLeaveAStoppedFirstSegment() {
        List<String> out = Cases.run("employeetaxcn-delete");
        // Only id 1 is refused, at row 0 with FatalError.
        assertEquals(List.of(String.format(MSG, "FatalError", 0, 1) + "不允许删除，请确保删除当前数据后员工唯一的个税信息个税状态不为“停止”。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_employeetaxcn rows=3"), Cases.lines(out, "TABLE"));
        // Three rows remain and none starts with id 3.
        assertEquals(0, Cases.lines(out, "ROW hrpi_employeetaxcn {\"id\":3,").size());
    }

    @Test
    void deletingAStoppedSegmentMayNotExtendAnOverlap() {
        // 删除停止段后前一段延伸到 2021-12-31，与同一组织分配另一纳税单位的正常段重叠
        List<String> out = Cases.run("employeetaxcn-delete-overlap");
        // The whole output is just the error and a failed RESULT, with no TABLE or ROW lines.
        assertEquals(List.of(String.format(MSG, "FatalError", 0, 2) + "删除个税状态为“停止”的数据，将导致员工组织分配号“A001”在2021-01-01~2021-12-31"
                + "时间范围内在多个纳税单位创建重复的个税信息，请检查数据或联系管理员。", "RESULT success=false"), out);
    }

    @Test
    void saveMayNotOverlapNormalSegmentsOfTheAssignment() {
        // 第二行只与已停止数据重叠，不报错；第三行开始日期后移，前一段随之延伸，与另一纳税单位的正常段重叠
        List<String> out = Cases.run("employeetaxcn-save-overlap");
        // The text's %s takes the overlapping period. Appending it to MSG lets one format call
        // fill four slots.
        String text = "组织分配号在一个时点只能在一个纳税单位创建个税状态为“正常”的个税信息：%s间已创建纳税单位为“T8”的员工个税信息。";
        // Row 0 overlaps for all of 2021. Row 2, id 6, overlaps only 2021-01-01~2021-03-31 after
        // its predecessor stretched. All six rows remain.
        assertEquals(List.of(String.format(MSG + text, "FatalError", 0, 0, "2021-01-01~2021-12-31"),
                String.format(MSG + text, "FatalError", 2, 6, "2021-01-01~2021-03-31")), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_employeetaxcn rows=6"), Cases.lines(out, "TABLE"));
    }
}
