/*
 * Runs JSON cases through CaseRunner and compares the FatalError messages, or the records written,
 * with fixed expectations. Each case names an entity, an operation, the validators or plugins to
 * run, the store rows they can read and the data entities to process. The abandon tests reuse one
 * case under different system properties, and the save test checks the overlap and first-date
 * rules.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import runner.CaseRunner;
import runner.RunResult;

/** Abandon and the save rules of the salary adjustment file validators. */
class SalaryAdjFileValidatorTest {

    /**
     * Set to "true" to skip the related-bill check on abandon. SYNC does the same for the
     * sync-data check, as the second test shows.
     */
    static final String BILL = "SWC_HCDM_ADJFILE_ABANDON_OP_SKIP_CHECK_BILL";
    static final String SYNC = "SWC_HCDM_ADJFILE_ABANDON_OP_SKIP_CHECK_SYNC";

    /**
     * File 10 is linked through hcdm_adjapprperson to bills 500 (status B) and 501 (status C), and
     * to sync row 700. File 11 already has status E.
     */
    static final String ABANDON = """
        {"entity":"hcdm_adjfileinfo","operation":"abandon",
         "validators":["kd.swc.hcdm.opplugin.validator.salaryadjfile.SalaryAjdFileAbandonValidator"],
         "store":{"hcdm_adjapprbill":[{"id":500,"billno":"SQ-1","billstatus":"B"},{"id":501,"billno":"SQ-2","billstatus":"C"}],
                  "hcdm_adjapprperson":[{"id":600,"adjapprbill":500,"adjfile":{"id":10}},{"id":601,"adjapprbill":501,"adjfile":{"id":10}}],
                  "hcdm_adjsalsyn":[{"id":700,"adjfile":{"id":10}}]},
         "dataEntities":[{"id":10,"number":"DA-10","status":"C","person":{"name":"张三","number":"E01"}},
                         {"id":11,"number":"DA-11","status":"E"}]}""";

    /**
     * System properties are global to the JVM, so a left-over skip flag would remove the bill and
     * sync messages that the first test expects.
     */
    @AfterEach
    void clearParams() {
        System.clearProperty(BILL);
        System.clearProperty(SYNC);
    }

    @Test
    void abandonRejectsAbandonedFilesAndFilesWithInProgressBillsOrSyncData() {
        // The list is compared in order: DA-11 first, then DA-10's bill and sync messages. Only
        // SQ-1 is named; SQ-2 is not.
        assertEquals(List.of("FatalError: 档案编号(DA-11)：只有未废弃的数据允许废弃。",
            "FatalError: 档案编号(DA-10)：张三E01存在关联的定调薪申请单（SQ-1），不允许废弃。",
            "FatalError: 档案编号(DA-10)：张三E01存在关联的定调薪同步数据，不允许废弃。"), CaseRunner.run(ABANDON).messages);
    }

    @Test
    void abandonSkipsEachRelationCheckByItsSystemParameter() {
        // With only the bill check skipped, the sync message for DA-10 still appears.
        System.setProperty(BILL, "true");
        assertEquals(List.of("FatalError: 档案编号(DA-11)：只有未废弃的数据允许废弃。",
            "FatalError: 档案编号(DA-10)：张三E01存在关联的定调薪同步数据，不允许废弃。"), CaseRunner.run(ABANDON).messages);
        // With both checks skipped, DA-10 passes and is written with status E, while DA-11 is
        // still rejected.
        System.setProperty(SYNC, "true");
        RunResult abandoned = CaseRunner.run(ABANDON);
        // The records are joined with no separator, so "DA-10 E" proves exactly one record was
        // written.
        assertEquals("DA-10 E", abandoned.written.stream().map(file -> file.getString("number") + " " + file.getString("status"))
            .collect(Collectors.joining()));
    }

    @Test
    void saveRejectsOverlappingFileAndStartBeforeFirstDateOfSalarySystem() {
        // Every capital K in the template is replaced with these keys. The last key leaves
        // stdscm's brace open, and the "}}" after K closes it and the row.
        String keys = "\"empposorgrel\":{\"id\":201},\"depemp\":{\"id\":301},\"org\":{\"id\":1},\"country\":{\"id\":86},\"stdscm\":{\"boid\":40";
        String json = """
            {"entity":"hcdm_adjfileinfo","operation":"save","plugins":["kd.swc.hcdm.opplugin.salaryadjfile.SalaryAdjFileSaveOp"],
             "store":{"hbp_basedataconfig":[{"id":1,"entitynumber":"hsas_salaryfile","audit":"1"}],
               "hrpi_empposorgrel":[{"id":201,"enable":"1"}],
               "hcdm_adjfileinfo":[{"id":20,"boid":20,"number":"DA-20","status":"C","bsed":"2024-06-01",K}},
                                   {"id":30,"boid":30,"number":"DA-30","status":"E","bsed":"2024-01-01",K}},
                                   {"id":40,"boid":40,"number":"DA-40","status":"C","bsed":"2024-01-01","bsled":"2024-05-31",K}}]},
             "dataEntities":[{"id":0,"number":"NEW-1","status":"A","bsed":"2024-03-01",K,"firstbsed":"2024-01-01"}},
                             {"id":0,"number":"NEW-2","status":"A","bsed":"2022-01-01","bsled":"2023-12-31",K,"firstbsed":"2023-01-01"}}]}"""
            .replace("K", keys);
        // NEW-2 starts on 2022-01-01, before its firstbsed of 2023-01-01. It ends on 2023-12-31,
        // so it overlaps no stored file. NEW-1 is open-ended from 2024-03-01, so it overlaps DA-20
        // (from 2024-06-01) and DA-40 (2024-01-01 to 2024-05-31). DA-30, with status E, is not
        // named.
        assertEquals(List.of("FatalError: 档案编号(NEW-2)：生效日期不能早于薪酬体系的首次生效日期（2023-01-01）。",
            "FatalError: 档案编号(NEW-1)：与档案（DA-20、DA-40）的任职、组织、国家/地区和薪酬体系相同且生效期间重叠。"),
            CaseRunner.run(json).messages);
    }
}
