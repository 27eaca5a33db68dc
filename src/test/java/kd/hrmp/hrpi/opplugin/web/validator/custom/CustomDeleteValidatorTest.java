/*
 * Checks custom delete validation, one case read from its JSON file by CaseRunner and one run
 * through Cases.run. Each test compares the whole output, so the order and count of every printed
 * line are fixed.
 */
package kd.hrmp.hrpi.opplugin.web.validator.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.service.operation.CaseRunner;
import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 自定义删除校验：examples/ 下的示例子类经服务调用交给另一应用的服务
 */
class CustomDeleteValidatorTest {

    @Test
    void serviceErrorsKeepTheirRows() throws IOException {
        // The expected output is ordered as messages, then the result, then each table's count
        // followed by its rows.
        List<String> out = CaseRunner.run(Path.of("examples/customdelete-employee.json"));
        assertEquals(List.of("MESSAGE Error hrpi_employee row=0 id=11: 在职员工不允许删除。", "RESULT success=false", "TABLE hrpi_employee rows=1",
                "ROW hrpi_employee {\"id\":11,\"name\":\"Li\"}"), out);
    }

    @Test
    void failedCheckKeepsEveryRow() {
        // the example service checks employees only: a credential is not supported
        assertEquals(List.of("MESSAGE Error hrpi_percre row=0 id=11: not support", "RESULT success=false"), Cases.run("customdelete-unsupported"));
    }
}
