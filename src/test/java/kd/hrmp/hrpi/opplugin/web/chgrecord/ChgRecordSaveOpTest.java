/*
 * Checks that saving person data writes a change record to hpfs_chgrecord, with one entry per
 * affected row. The saves covered are plain, delete, history and timeline saves. Each entry holds
 * JSON snapshots before and after. In the expected rows, chgmode 0 marks a new row, 1 an existing
 * row and 2 a deleted row. Every test compares the whole normalised output in order: RESULT, the
 * business table, then the record. A named record id instead adds standalone entries, and a
 * migration run writes no record.
 */
package kd.hrmp.hrpi.opplugin.web.chgrecord;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.hrmp.hrpi.opplugin.web.Cases;

class ChgRecordSaveOpTest {

    /** The case's output, with the JSON texts' escaped quotes as ' and the record's effect date as TODAY. */
    private static List<String> run(String name) {
        // The first replace turns each backslash-quote (written as \\\" in source) inside the
        // snapshot strings into '. The second turns today's ISO date, such as 2024-05-01, into
        // TODAY, so effecttime compares stably. Any other field holding today's date would be
        // replaced too.
        return Cases.run(name).stream().map(line -> line.replace("\\\"", "'").replace(LocalDate.now().toString(), "TODAY"))
                .collect(Collectors.toList());
    }

    /**
     * Row 11 goes from C1 to C2, row 5000000000013 is saved unchanged, and row 3000000000001 is
     * new. The entries list them in that order as 13, 11, new, with chgmode 1, 1, 0. Record and
     * entry ids 3000000000002 to 3000000000005 follow the new row's id, so one extra generated id
     * would shift every expected value. The record copies the employee's name and empnumber into
     * its name and number.
     */
    @Test
    void saveRecordsTheChangedRowFromWhatWasCommittedTheNewRowAndTheExtRow() {
        // before is read as committed before the operation; the blacklisted birthday is left out
        assertEquals(List.of("RESULT success=true",
                "TABLE hrpi_percre rows=3",
                "ROW hrpi_percre {\"id\":11,\"employee\":{\"id\":100,\"name\":\"Zhang\",\"empnumber\":\"E1\"},\"number\":\"C2\",\"birthday\":\"1990-05-01\"}",
                "ROW hrpi_percre {\"id\":5000000000013,\"employee\":{\"id\":100},\"number\":\"C4\"}",
                "ROW hrpi_percre {\"id\":3000000000001,\"employee\":{\"id\":100,\"name\":\"Zhang\",\"empnumber\":\"E1\"},\"number\":\"C3\"}",
                "TABLE hpfs_chgrecord rows=1",
                "ROW hpfs_chgrecord {\"chgaction\":201240,\"chgcategory\":1240,\"datastatus\":\"1\",\"traceid\":\"caserunner\",\"billsource\":\"hrpi_percre\",\"effecttime\":\"TODAY\",\"employee\":{\"id\":100,\"name\":\"Zhang\",\"empnumber\":\"E1\"},\"name\":\"Zhang\",\"number\":\"E1\",\"entryentity\":[{\"chgentity\":\"hrpi_percre\",\"dataid\":5000000000013,\"chgmode\":\"1\",\"databefore\":\"{'id':5000000000013,'employee':100,'number':'C4'}\",\"databefore_tag\":\"{'id':5000000000013,'employee':100,'number':'C4'}\",\"dataafter\":\"{'id':5000000000013,'employee':100,'number':'C4'}\",\"dataafter_tag\":\"{'id':5000000000013,'employee':100,'number':'C4'}\",\"id\":3000000000003},{\"chgentity\":\"hrpi_percre\",\"dataid\":11,\"chgmode\":\"1\",\"databefore\":\"{'id':11,'employee':100,'number':'C1'}\",\"databefore_tag\":\"{'id':11,'employee':100,'number':'C1'}\",\"dataafter\":\"{'id':11,'employee':100,'number':'C2'}\",\"dataafter_tag\":\"{'id':11,'employee':100,'number':'C2'}\",\"id\":3000000000004},{\"chgentity\":\"hrpi_percre\",\"dataid\":3000000000001,\"chgmode\":\"0\",\"dataafter\":\"{'id':3000000000001,'employee':100,'number':'C3'}\",\"dataafter_tag\":\"{'id':3000000000001,'employee':100,'number':'C3'}\",\"id\":3000000000005}],\"id\":3000000000002}"), run("chgrecord-save"));
    }

    @Test
    void deleteRecordsTheDeletedRow() {
        // Row 11 is deleted and row 12 remains. The single entry has chgmode 2 and carries only
        // before snapshots.
        assertEquals(List.of("RESULT success=true",
                "TABLE hrpi_percre rows=1",
                "ROW hrpi_percre {\"id\":12,\"employee\":{\"id\":100},\"number\":\"C2\"}",
                "TABLE hpfs_chgrecord rows=1",
                "ROW hpfs_chgrecord {\"chgaction\":201240,\"chgcategory\":1240,\"datastatus\":\"1\",\"traceid\":\"caserunner\",\"billsource\":\"hrpi_percre\",\"effecttime\":\"TODAY\",\"employee\":{\"id\":100,\"name\":\"Zhang\",\"empnumber\":\"E1\"},\"name\":\"Zhang\",\"number\":\"E1\",\"entryentity\":[{\"chgentity\":\"hrpi_percre\",\"dataid\":11,\"chgmode\":\"2\",\"databefore\":\"{'id':11,'employee':100,'number':'C1'}\",\"databefore_tag\":\"{'id':11,'employee':100,'number':'C1'}\",\"id\":3000000000002}],\"id\":3000000000001}"), run("chgrecord-delete"));
    }

    @Test
    void historySaveRecordsTheCoveredVersionOfTheSameBoid() {
        // Versions 500 and 501 share boid 500. The save renames 500 from Li to Lee, and 501
        // appears as an entry whose before and after are equal. Here the record's employee is the
        // bare id 500, not an expanded object.
        assertEquals(List.of("RESULT success=true",
                "TABLE hrpi_employee rows=2",
                "ROW hrpi_employee {\"id\":500,\"boid\":500,\"name\":\"Lee\",\"empnumber\":\"E5\"}",
                "ROW hrpi_employee {\"id\":501,\"boid\":500,\"name\":\"Li\",\"empnumber\":\"E4\"}",
                "TABLE hpfs_chgrecord rows=1",
                "ROW hpfs_chgrecord {\"chgaction\":201240,\"chgcategory\":1240,\"datastatus\":\"1\",\"traceid\":\"caserunner\",\"billsource\":\"hrpi_employee\",\"effecttime\":\"TODAY\",\"employee\":500,\"name\":\"Lee\",\"number\":\"E5\",\"entryentity\":[{\"chgentity\":\"hrpi_employee\",\"dataid\":500,\"chgmode\":\"1\",\"databefore\":\"{'id':500,'boid':500,'name':'Li','empnumber':'E5'}\",\"databefore_tag\":\"{'id':500,'boid':500,'name':'Li','empnumber':'E5'}\",\"dataafter\":\"{'id':500,'boid':500,'name':'Lee','empnumber':'E5'}\",\"dataafter_tag\":\"{'id':500,'boid':500,'name':'Lee','empnumber':'E5'}\",\"id\":3000000000002},{\"chgentity\":\"hrpi_employee\",\"dataid\":501,\"chgmode\":\"1\",\"databefore\":\"{'id':501,'boid':500,'name':'Li','empnumber':'E4'}\",\"databefore_tag\":\"{'id':501,'boid':500,'name':'Li','empnumber':'E4'}\",\"dataafter\":\"{'id':501,'boid':500,'name':'Li','empnumber':'E4'}\",\"dataafter_tag\":\"{'id':501,'boid':500,'name':'Li','empnumber':'E4'}\",\"id\":3000000000003}],\"id\":3000000000001}"), run("chgrecord-his"));
    }

    /**
     * Row 21 stays in the table with end 2024-06-30, yet its entry has chgmode 2. Dates inside
     * snapshots carry a 00:00:00 time part.
     */
    @Test
    void timelineSaveRecordsTheRemovedRowsOfTheSameEmployeeAsDeleted() {
        // 22 belongs to another employee, so only 21 is appended
        assertEquals(List.of("RESULT success=true",
                "TABLE hrpi_empposorgrel rows=3",
                "ROW hrpi_empposorgrel {\"id\":21,\"employee\":{\"id\":100},\"startdate\":\"2024-01-01\",\"enddate\":\"2024-06-30\"}",
                "ROW hrpi_empposorgrel {\"id\":22,\"employee\":{\"id\":200},\"startdate\":\"2024-07-01\"}",
                "ROW hrpi_empposorgrel {\"id\":3000000000001,\"employee\":{\"id\":100,\"name\":\"Zhang\",\"empnumber\":\"E1\"},\"startdate\":\"2024-01-01\",\"enddate\":\"2999-12-31\"}",
                "TABLE hpfs_chgrecord rows=1",
                "ROW hpfs_chgrecord {\"chgaction\":201240,\"chgcategory\":1240,\"datastatus\":\"1\",\"traceid\":\"caserunner\",\"billsource\":\"hrpi_empposorgrel\",\"effecttime\":\"TODAY\",\"employee\":{\"id\":100,\"name\":\"Zhang\",\"empnumber\":\"E1\"},\"name\":\"Zhang\",\"number\":\"E1\",\"entryentity\":[{\"chgentity\":\"hrpi_empposorgrel\",\"dataid\":21,\"chgmode\":\"2\",\"databefore\":\"{'id':21,'employee':100,'startdate':'2024-01-01 00:00:00','enddate':'2024-06-30 00:00:00'}\",\"databefore_tag\":\"{'id':21,'employee':100,'startdate':'2024-01-01 00:00:00','enddate':'2024-06-30 00:00:00'}\",\"id\":3000000000003},{\"chgentity\":\"hrpi_empposorgrel\",\"dataid\":3000000000001,\"chgmode\":\"0\",\"dataafter\":\"{'id':3000000000001,'employee':100,'startdate':'2024-01-01 00:00:00','enddate':'2999-12-31 00:00:00'}\",\"dataafter_tag\":\"{'id':3000000000001,'employee':100,'startdate':'2024-01-01 00:00:00','enddate':'2999-12-31 00:00:00'}\",\"id\":3000000000004}],\"id\":3000000000002}"), run("chgrecord-timeline"));
    }

    @Test
    void chgRecordIdAttachesStandaloneEntriesToTheNamedRecord() {
        // The entry goes to hpfs_chgrecordentry and points at record 5000000000001, which carries
        // billsource. No hpfs_chgrecord table line appears.
        assertEquals(List.of("RESULT success=true",
                "TABLE hrpi_percre rows=1",
                "ROW hrpi_percre {\"id\":5000000000011,\"employee\":{\"id\":100},\"number\":\"C2\"}",
                "TABLE hpfs_chgrecordentry rows=1",
                "ROW hpfs_chgrecordentry {\"chgrecord\":{\"id\":5000000000001,\"billsource\":\"hrpi_percre\"},\"chgentity\":\"hrpi_percre\",\"dataid\":5000000000011,\"chgmode\":\"1\",\"databefore\":\"{'id':5000000000011,'employee':100,'number':'C1'}\",\"databefore_tag\":\"{'id':5000000000011,'employee':100,'number':'C1'}\",\"dataafter\":\"{'id':5000000000011,'employee':100,'number':'C2'}\",\"dataafter_tag\":\"{'id':5000000000011,'employee':100,'number':'C2'}\",\"id\":3000000000001}"), run("chgrecord-existing"));
    }

    @Test
    void migrationRunWritesNoRecord() {
        // The whole output is the result and the business row, with no change-record table at all.
        assertEquals(List.of("RESULT success=true",
                "TABLE hrpi_percre rows=1",
                "ROW hrpi_percre {\"id\":3000000000001,\"employee\":{\"id\":100,\"name\":\"Zhang\",\"empnumber\":\"E1\"},\"number\":\"C3\"}"), run("chgrecord-migration"));
    }
}
