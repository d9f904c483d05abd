/*
 * Covers the salary adjustment file save, submit, effect and again-effect plugins in two ways.
 * Full runs through CaseRunner check the validators and the licence gate. That gate refuses save
 * without an audit config row for hsas_salaryfile, and it refuses effect and again-effect
 * outright. The later steps are reached by loading the entities, calling a plugin's transaction
 * methods directly and reading the results back from Store. fileCase builds every case, newFile
 * turns a case into a new unstored file, and plugIn prepares a plugin's options.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import runner.CaseRunner;
import runner.RunResult;
import runner.Store;

/** Save, submit, effect and again-effect of salary adjustment files. */
class SalaryAdjFileOpTest {

    /**
     * Licence failure message expected whenever a run stops at the licence check on file DA-10.
     */
    static final String LICENCE = "FatalError DA-10: 人员许可校验未通过，请联系管理员分配许可。";

    /** A file of status {@code status} (stored and as the data entity); {@code more} adds store rows. */
    static String fileCase(String op, String status, String more) {
        // One file JSON serves as both the stored row and the entered data entity, so the two
        // match until a test changes one of them.
        String file = """
            {"id":10,"boid":10,"number":"DA-10","status":"%s","bsed":"2023-01-01","bsled":"2024-06-30",
             "person":{"id":101},"empposorgrel":{"id":201},"depemp":{"id":301},"org":{"id":1},"country":{"id":86},
             "stdscm":{"id":41,"boid":40,"firstbsed":"2023-01-01"}}""".formatted(status);
        // op holds the plugin class and the operation, separated by a space. more is appended
        // inside store after the file list, so it must begin with a comma or be empty.
        return """
            {"entity":"hcdm_adjfileinfo","operation":"%s","plugins":["kd.swc.hcdm.opplugin.salaryadjfile.%s"],
             "store":{"hrpi_person":[{"id":101,"name":"张三","number":"E01","personindexid":501,"iscurrentversion":true}],
                      "hrpi_empposorgrel":[{"id":201,"enable":"1"}], "hcdm_adjfileinfo":[%s] %s},
             "dataEntities":[%s]}""".formatted(op.split(" ")[1], op.split(" ")[0], file, more, file);
    }

    /** The case with its file entered as a new one (id and boid 0) and not stored. */
    static String newFile(String json) {
        // OrderedField keeps the keys in their written order when the case is serialized again.
        JSONObject testCase = JSON.parseObject(json, Feature.OrderedField);
        // Drops the stored file so it exists only as the entered entity.
        testCase.getJSONObject("store").remove("hcdm_adjfileinfo");
        // Id and boid 0 mark the entity as new.
        testCase.getJSONArray("dataEntities").getJSONObject(0).fluentPut("id", 0).put("boid", 0);
        return testCase.toJSONString();
    }

    static <T extends AbstractOperationServicePlugIn> T plugIn(T plugIn, String... vars) {
        OperateOption option = new OperateOption();
        // Reads vars as name/value pairs; an odd count makes vars[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < vars.length; i += 2) {
            option.setVariableValue(vars[i], vars[i + 1]);
        }
        plugIn.setContext(null, new HashMap<>(), option);
        return plugIn;
    }

    @Test
    void saveFillsPersonWithAuditOnAndIsRefusedByLicenceWithAuditOff() {
        // The audit flag row for hsas_salaryfile lets save past the licence check. The person's
        // name and number are then filled from hrpi_person 101.
        RunResult on = CaseRunner.run(fileCase("SalaryAdjFileSaveOp save", "A",
            ",\"hbp_basedataconfig\":[{\"id\":1,\"entitynumber\":\"hsas_salaryfile\",\"audit\":\"1\"}]"));
        DynamicObject saved = on.written("hcdm_adjfileinfo").get(0);
        assertEquals(List.of(), on.messages);
        assertEquals("张三/E01", saved.getString("personname") + "/" + saved.getString("personnumber"));
        RunResult off = CaseRunner.run(fileCase("SalaryAdjFileSaveOp save", "A", ""));
        assertEquals(List.of(LICENCE), off.messages);
        // The refused save writes nothing at all.
        assertTrue(off.written.isEmpty());
    }

    @Test
    void saveSyncsPersonOnlyForApiCallsWithStatusC() {
        DynamicObject[] files = CaseRunner.load(fileCase("SalaryAdjFileSaveOp save", "C", ""));
        // Neither an API call with status B nor a non-API call with status C writes anything after
        // the transaction.
        plugIn(new SalaryAdjFileSaveOp(), "isfromapiservice", "true", "status", "B")
            .afterExecuteOperationTransaction(new AfterOperationArgs("save", files));
        plugIn(new SalaryAdjFileSaveOp(), "status", "C").afterExecuteOperationTransaction(new AfterOperationArgs("save", files));
        assertTrue(Store.written().isEmpty());
        // behind the licence check (status C): a new file saved as the runner does, then the sync
        DynamicObject[] created = CaseRunner.load(newFile(fileCase("SalaryAdjFileSaveOp save", "C", "")));
        Store.save("hcdm_adjfileinfo", created[0]);
        plugIn(new SalaryAdjFileSaveOp(), "isfromapiservice", "true", "status", "C")
            .afterExecuteOperationTransaction(new AfterOperationArgs("save", created));
        // After the sync, the file's boid equals its id and person 101 points to the file.
        assertEquals(created[0].getLong("id"), created[0].getLong("boid"));
        assertEquals(created[0].getLong("id"), Store.load("hrpi_person", 101).getLong("adjfile"));
    }

    @Test
    void submitJudgesTheAssignmentTheFileHoldsAndSetsStatusB() {
        // Assignment 201 is disabled and 202 is enabled.
        String json = fileCase("SalaryAdjFileSubmitOp submit", "A", "")
            .replace("[{\"id\":201,\"enable\":\"1\"}]", "[{\"id\":201,\"enable\":\"0\"},{\"id\":202,\"enable\":\"1\"}]");
        int entered = json.indexOf("\"dataEntities\"");
        // Only the entered entity moves to assignment 202; the stored file keeps 201.
        RunResult moved = CaseRunner.run(json.substring(0, entered) + json.substring(entered).replace("{\"id\":201}", "{\"id\":202}"));
        assertEquals(List.of(), moved.messages);
        assertEquals("B", moved.written("hcdm_adjfileinfo").get(0).getString("status"));
        // newFile uses the unmoved case, so the new file still holds disabled assignment 201. The
        // message carries no bill number.
        assertEquals(List.of("FatalError: 档案编号(DA-10)：档案关联任职已废弃，请调整档案基本信息。"), CaseRunner.run(newFile(json)).messages);
    }

    @Test
    void effectIsRefusedByLicenceAndBehindItSyncsAndReports() {
        // Effect of a submitted file in status B stops at the licence check.
        assertEquals(List.of(LICENCE), CaseRunner.run(fileCase("SalaryAdjFileEffectOp audit", "B", "")).messages);
        DynamicObject[] files = CaseRunner.load(fileCase("SalaryAdjFileEffectOp audit", "C", ""));
        SalaryAdjFileEffectOp op = plugIn(new SalaryAdjFileEffectOp());
        // Calls end transaction and then after transaction on a status C file, as the operation
        // would once past the licence.
        op.endOperationTransaction(new EndOperationTransactionArgs("audit", files));
        op.afterExecuteOperationTransaction(new AfterOperationArgs("audit", files));
        assertEquals(10L, Store.load("hrpi_person", 101).getLong("adjfile"));
        assertEquals("审核成功。", op.getOperationResult().getMessage());
    }

    @Test
    void againEffectOnlyForExpiredFilesAndIsRefusedByLicence() {
        // Status C is refused by the again-effect validator, whose messages name the file number
        // instead of the bill number. Status D passes the validator and then stops at the licence
        // check.
        assertEquals(List.of("FatalError: 档案编号(DA-10)：只有已失效的档案允许二次生效。"),
            CaseRunner.run(fileCase("SalaryAdjFileAgainEffectOp againeffect", "C", "")).messages);
        assertEquals(List.of(LICENCE), CaseRunner.run(fileCase("SalaryAdjFileAgainEffectOp againeffect", "D", "")).messages);
    }

    /** Behind the licence check: a version row 11 runs 2023-07-01..2024-06-30. */
    static SalaryAdjFileAgainEffectOp againEffect(String newBsed) {
        // Puts version row 11 of boid 10, expired on 2024-06-30, ahead of file 10 in the store
        // list.
        DynamicObject[] files = CaseRunner.load(fileCase("SalaryAdjFileAgainEffectOp againeffect", "D", "").replace("\"hcdm_adjfileinfo\":[{", """
            "hcdm_adjfileinfo":[{"id":11,"boid":10,"status":"D","bsed":"2023-07-01","bsled":"2024-06-30"},{"""));
        // var_bsed carries the new effective date. Begin and end transaction are called in the
        // operation's order.
        SalaryAdjFileAgainEffectOp op = plugIn(new SalaryAdjFileAgainEffectOp(), "var_bsed", newBsed);
        op.beginOperationTransaction(new BeginOperationTransactionArgs("againeffect", files));
        op.endOperationTransaction(new EndOperationTransactionArgs("againeffect", files));
        return op;
    }

    @Test
    void againEffectFromPastDateVersionsTheFileMakesItEffectiveAndSyncs() {
        againEffect("2024-03-01");
        // The open version is cut to the day before the new date: 2024-03-01 minus one day is
        // 2024-02-29 in this leap year.
        assertEquals("2024-02-29", String.format("%tF", Store.load("hcdm_adjfileinfo", 11).getDate("bsled")));
        DynamicObject version = Store.load("hcdm_adjfileinfo", 1000001);
        // A new version 1000001 of boid 10 runs from the new date to 2999-12-31 in status C.
        assertEquals("10 2024-03-01 2999-12-31 C", version.getLong("boid") + String.format(" %tF %tF ",
            version.getDate("bsed"), version.getDate("bsled")) + version.getString("status"));
        // The file becomes effective again, and person 101 is linked to it.
        assertEquals("C", Store.load("hcdm_adjfileinfo", 10).getString("status"));
        assertEquals(10L, Store.load("hrpi_person", 101).getLong("adjfile"));
    }

    @Test
    void againEffectFromFutureDateKeepsStatus() {
        againEffect("2099-01-01");
        // With a future date, the file stays expired and version 11 keeps its end date.
        assertEquals("D", Store.load("hcdm_adjfileinfo", 10).getString("status"));
        assertEquals("2024-06-30", String.format("%tF", Store.load("hcdm_adjfileinfo", 11).getDate("bsled")));
    }
}
