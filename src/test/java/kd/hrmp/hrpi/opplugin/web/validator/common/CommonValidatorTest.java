/*
 * Runs cases for the shared validators on employee relation rows: the company of the department,
 * the job of the position, and revisions that would wholly cover another timeline record. Each
 * test checks the messages raised and either the table afterwards or the operation's result.
 */
package kd.hrmp.hrpi.opplugin.web.validator.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 通用校验器：所属公司、岗位职位一致、时间线禁止覆盖
 */
class CommonValidatorTest {

    /**
     * Both cover tests compare against this full text, so a change to the message must be made
     * here as well.
     */
    private static final String COVER = "操作失败，识别到同时修订的其他人员信息记录，修订后会因为日期范围完全重叠而被删除，请重新选择修订日期。";

    @Test
    void companyMustBeTheDepartmentsCompany() {
        // Row 0 names a company that is not the company of department 研发部, which gives an Error.
        List<String> out = Cases.run("belongcompany");
        assertEquals(List.of("MESSAGE Error hrpi_empposorgrel row=0 id=0: 部门“研发部”所属公司填写错误。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_empposorgrel rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void jobMustBeThePositionsJob() {
        // The job kept on row 0 is not the job of position P1, which gives an Error.
        List<String> out = Cases.run("position-job-match");
        assertEquals(List.of("MESSAGE Error hrpi_empposorgrel row=0 id=0: 岗位“P1”的职位与维护的职位“Dev”不一致。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_empposorgrel rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void revisionMayNotSwallowAnAssignmentRelation() {
        List<String> out = Cases.run("timeline-cover-empposorgrel");
        // The cover message is a FatalError on id 3. The last ROW line must still be row 4 of
        // assignment 8, primary with orgrelseq 1, so that relation is kept.
        assertEquals(List.of("MESSAGE FatalError hrpi_empposorgrel row=0 id=3: " + COVER), Cases.lines(out, "MESSAGE"));
        assertEquals("ROW hrpi_empposorgrel {\"id\":4,\"assignment\":{\"id\":8},\"isprimary\":true,\"orgrelseq\":1,\"startdate\":\"2019-01-01\",\"enddate\":\"2999-12-31\"}",
                out.get(out.size() - 1));
    }

    @Test
    void revisionOverlappingOnlyPartlyIsNoCover() {
        List<String> out = Cases.run("timeline-partial-empposorgrel");
        // A revision that overlaps only partly raises no message at all, and the operation reports
        // success.
        assertEquals(List.of(), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("RESULT success=true"), Cases.lines(out, "RESULT"));
    }

    @Test
    void revisionMayNotSwallowAnotherTimelineRow() {
        List<String> out = Cases.run("timeline-cover-empentrel");
        // The same cover check applies on hrpi_empentrel. Row 4 with boid 200 of employee 6 must
        // remain as the last ROW line.
        assertEquals(List.of("MESSAGE FatalError hrpi_empentrel row=0 id=3: " + COVER), Cases.lines(out, "MESSAGE"));
        assertEquals("ROW hrpi_empentrel {\"id\":4,\"boid\":200,\"employee\":{\"id\":6},\"startdate\":\"2019-01-01\",\"enddate\":\"2999-12-31\"}", out.get(out.size() - 1));
    }
}
