/*
 * Checks the bill-type required-field validator on a change bill. It also checks a validation
 * expression from a sample under examples/, which is run by CaseRunner from its path rather than
 * by Cases with a name.
 */
package kd.hrmp.hrpi.opplugin.web.common.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.service.operation.CaseRunner;
import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 按单据类型的必录校验，以及校验表达式上下文（examples/ 下的示例）
 */
class BillTypeRequiredValidatorTest {

    @Test
    void fieldsMustBeFilledAsTheBillTypeRequires() {
        List<String> out = Cases.run("billtype-mustinput");
        // Entry-level messages carry id=null and come before the header's two. Multilingual fields
        // ask for their Chinese value, and all four messages point at row 0.
        assertEquals(List.of("MESSAGE Error hrpi_chgbill row=0 id=null: 请填写“变动明细”第2行“说明”字段的“中文”值。",
                "MESSAGE Error hrpi_chgbill row=0 id=null: 请填写“变动明细”第2行“职位”字段。",
                "MESSAGE Error hrpi_chgbill row=0 id=0: 请填写“名称”的“中文”值。",
                "MESSAGE Error hrpi_chgbill row=0 id=0: 请填写“备注”。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_chgbill rows=1"), Cases.lines(out, "TABLE"));
    }

    @Test
    void expressionSeesMultilingualValueAsText() throws IOException {
        // The path is relative, so it resolves against the working directory. An IOException
        // propagates if the file is missing there.
        List<String> out = CaseRunner.run(Path.of("examples/expression-name.json"));
        assertEquals(List.of("MESSAGE Error hrpi_employee row=0 id=0: 名称不能为空。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_employee rows=1"), Cases.lines(out, "TABLE"));
    }
}
