/*
 * Runs the global person save and delete operations through named cases and compares their entire
 * output, line for line.
 */
package kd.hrmp.hrpi.opplugin.web.globalperson;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

class GlobalPersonOpTest {

    @Test
    void saveStoresTheGlobalPerson() {
        List<String> out = Cases.run("globalperson-save");
        assertEquals(List.of("RESULT success=true", "TABLE hrpi_globalperson rows=1",
                "ROW hrpi_globalperson {\"id\":3000000000001,\"number\":\"GP001\",\"name\":\"Li\"}"), out);
    }

    @Test
    void deleteDropsTheBaseDataCheckAndIsCancelled() {
        // the base-data check would refuse: an employee refers to the global person
        List<String> out = Cases.run("globalperson-delete");
        // The output is only the success line: no message from the base-data check and no table
        // lines.
        assertEquals(List.of("RESULT success=true"), out);
    }
}
