package kd.hrmp.hrpi.opplugin.web.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.hrmp.hrpi.opplugin.web.Cases;

/**
 * 岗位校验：宿主的权限校验是放行当前用户的替身，故没有不通过的行，两行都保存
 */
class PositionPermissionValidatorTest {

    @ParameterizedTest
    @CsvSource({"position-permission, hrpi_empposorgrel", "empposorgrel-position, hrpi_empposorgrel", "empjobrel-job, hrpi_empjobrel"})
    void permittedRowsAreSaved(String name, String entity) {
        List<String> out = Cases.run(name);
        assertEquals(List.of(), Cases.lines(out, "MESSAGE"));
        assertEquals(List.of("TABLE " + entity + " rows=2"), Cases.lines(out, "TABLE"));
    }
}
