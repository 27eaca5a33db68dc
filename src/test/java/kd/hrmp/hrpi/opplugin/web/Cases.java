package kd.hrmp.hrpi.opplugin.web;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.service.operation.CaseRunner;

/**
 * 测试用例：经宿主入口运行 src/test/resources/cases 下的用例文件
 */
public final class Cases {

    private Cases() {
    }

    /** The output lines of the case file cases/&lt;name&gt;.json. */
    public static List<String> run(String name) {
        try {
            return CaseRunner.run(Path.of("src/test/resources/cases", name + ".json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The lines that start with the prefix (e.g. "MESSAGE", "RESULT", "ROW hrpi_employee"). */
    public static List<String> lines(List<String> out, String prefix) {
        return out.stream().filter(line -> line.startsWith(prefix)).collect(Collectors.toList());
    }
}
