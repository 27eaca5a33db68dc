package kd.hrmp.hrpi.opplugin.web.common.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 按单据类型的必录校验
 */
class BillTypeRequiredValidatorTest {

    @Test
    void fieldsMustBeFilledAsTheBillTypeRequires() {
        List<String> out = Cases.run("billtype-mustinput");
        assertEquals(List.of("MESSAGE Error hrpi_chgbill row=0 id=null: 请填写“变动明细”第2行“说明”字段的“中文”值。",
                "MESSAGE Error hrpi_chgbill row=0 id=null: 请填写“变动明细”第2行“职位”字段。",
                "MESSAGE Error hrpi_chgbill row=0 id=0: 请填写“名称”的“中文”值。",
                "MESSAGE Error hrpi_chgbill row=0 id=0: 请填写“备注”。"), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE hrpi_chgbill rows=1"), Cases.lines(out, "TABLE"));
    }
}
