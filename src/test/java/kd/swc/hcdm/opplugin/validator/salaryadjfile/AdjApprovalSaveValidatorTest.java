/*
 * Parses one approval-bill case as ordered JSON, lets each test change it through a Consumer, and
 * runs it through CaseRunner with AdjApprovalSaveValidator. The bill entity holds no rows, so the
 * stored person 11 and its entry row decide most outcomes. Hard failures arrive as fatal messages.
 * Soft over-standard and exchange-rate changes arrive as an interaction instead. Feeding that
 * interaction's key back under options.interactionconfirmresult with "true" lets the bill through.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import runner.CaseRunner;
import runner.RunResult;

/** Save / submit / donothing_submiteffect of an approval bill, checked by AdjApprovalSaveValidator. */
class AdjApprovalSaveValidatorTest {

    private static final String CASE = """
        { "entity": "hcdm_adjapprbill", "operation": "save", "operationName": "保存", "options": {},
          "validators": ["kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjApprovalSaveValidator"],
          "store": {
            "hcdm_adjfileinfo": [ { "id": 101, "boid": 100, "number": "F100", "status": "C", "bsed": "2023-01-01",
              "stdscm": { "id": 301, "boid": 300 }, "empposorgrel": { "id": 800 } } ],
            "hcdm_stdscm": [ { "id": 301, "boid": 300, "bsed": "2023-01-01" } ],
            "hrpi_empposorgrel": [ { "id": 800, "enable": "1" } ],
            "hcdm_salaryadjrecord": [ { "id": 501, "adjfile": { "id": 100 }, "standarditem": { "id": 1 }, "bsed": "2024-01-01", "status": "C" } ],
            "bd_exchangerate": [ { "id": 1, "exctable": { "id": 40 }, "sourcecurrency": { "id": 1 }, "targetcurrency": { "id": 2 },
              "bsed": "2024-01-01", "rate": 0.14, "quotetype": true } ],
            "hcdm_adjapprperson": [ { "id": 11, "adjapprbill": 900, "name": "张三", "number": "E1", "adjfile": { "id": 100, "number": "F100" },
              "entryentity": [ { "id": 111, "standarditem": { "id": 1, "name": "基本工资" }, "salarystd": { "id": 61, "currency": { "id": 1 } },
                "salargrel": "G1", "ismatchgraderank": "1", "grade": { "id": 72 }, "currency": { "id": 1 }, "salbsed": "2024-07-01",
                "adjfilevent": { "id": 101 }, "stdscmvent": { "id": 301 }, "depempent": { "id": 700 } } ] } ] },
          "dataEntities": [ { "id": 900, "billno": "DJ-1", "billstatus": "A", "totalperson": 1, "country": { "id": 86 },
            "salaryadjrsn": { "attributiontype": "1" }, "exctable": { "id": 40 }, "exchangeratedate": "2024-06-01" } ] }
        """;

    /**
     * Interaction keys: each one prefixes the rendered interaction text and keys its confirmation
     * answer.
     */
    private static final String SOFT = "AdjApprovalSaveValidator.checkIsOverStandard";
    private static final String RATE = "DecAdjApprBaseValidator.checkExRateChanged";

    private static RunResult run(Consumer<JSONObject> change) {
        // Parsed anew for each run, so changes never leak from one run into another.
        JSONObject json = JSON.parseObject(CASE, Feature.OrderedField);
        change.accept(json);
        return CaseRunner.run(json.toJSONString());
    }

    /**
     * First entry row of stored person 11 of bill 900.
     */
    private static JSONObject row(JSONObject json) {
        return json.getJSONObject("store").getJSONArray("hcdm_adjapprperson").getJSONObject(0)
            .getJSONArray("entryentity").getJSONObject(0);
    }

    @Test
    void saveOfAValidBillPassesAndAHardOverStandardRowFails() {
        assertEquals(1, run(json -> { }).valid.size());
        // excesscontrol "1" makes an over-standard row fatal; the soft test's "2" turns it into a
        // question instead.
        RunResult over = run(json -> row(json).fluentPut("excesscontrol", "1").put("overstandardtype", "1"));
        assertEquals(List.of("FatalError DJ-1: 张三（E1）：定调薪项目“基本工资”超出薪酬标准范围。"), over.messages);
    }

    @Test
    void missingRankIsReportedOnlyForAnItemItsStandardMarksAsUsingRanks() {
        // Standard 61 marks item 1 as using ranks, and the row has a grade but no rank.
        Consumer<JSONObject> std = json -> json.getJSONObject("store").put("hcdm_salarystandard", JSON.parseArray(
            "[{\"id\":61,\"entryentity\":[{\"standarditem\":{\"id\":1},\"userank\":true}]}]"));
        assertEquals(List.of("FatalError DJ-1: 请填写定薪明细信息中张三（E1）的“薪档”字段。"), run(std).messages);
        // the item missing from its standard counts as not using ranks
        assertEquals(List.of(), run(std.andThen(json -> json.getJSONObject("store").getJSONArray("hcdm_salarystandard")
            .getJSONObject(0).getJSONArray("entryentity").getJSONObject(0).put("standarditem", Map.of("id", 2)))).messages);
    }

    @Test
    void entryMatchesOnlyALiveFileVersionAndASystemVersionCoveringItsDate() {
        List<String> noFile = List.of("FatalError DJ-1: F100：没有匹配到有效的档案版本，请调整生失效日期。");
        // 2022-01-01 predates file version 101's bsed 2023-01-01.
        assertEquals(noFile, run(json -> row(json).put("salbsed", "2022-01-01")).messages);
        // A file version in status E no longer matches either.
        assertEquals(noFile, run(json -> json.getJSONObject("store").getJSONArray("hcdm_adjfileinfo").getJSONObject(0)
            .put("status", "E")).messages);
        // The system version now starts on 2024-08-01, after the row's date 2024-07-01.
        RunResult noScm = run(json -> json.getJSONObject("store").getJSONArray("hcdm_stdscm").getJSONObject(0)
            .put("bsed", "2024-08-01"));
        assertEquals(List.of("FatalError DJ-1: 张三（E1）：基本工资没有匹配到有效的薪酬体系版本，请调整生失效日期。"), noScm.messages);
    }

    /**
     * One person whose first row lacks its grade and is dated on the last record's date, and whose
     * second row repeats the item: each gate (operation, bill status, page flag, draft) lets
     * through only the checks its table row lists.
     */
    @ParameterizedTest
    @CsvSource({
        "save,   A, ,                  false, grade|repeat|date",
        "submit, G, ,                  true,  grade|repeat|date",
        "donothing_submiteffect, A, ,  false, grade|repeat|date",
        "submit, A, listpageflag,      false, date",
        "save,   B, approvewfpageflag, false, grade|date",
        "save,   D, approvewfpageflag, false, grade|date",
        "save,   B, ,                  false, ''",
        "submit, C, ,                  false, ''"})
    void gatesRunOnlyTheChecksOfTheirRow(String op, String status, String flag, boolean draft, String expected) {
        // In the table, a submit from the list page checks only the date. The approval workflow
        // page on status B or D skips the repeat check. A plain save in B or submit in C checks
        // nothing. Status G with isdraft true still runs all three checks.
        RunResult result = run(json -> {
            json.put("operation", op);
            json.getJSONArray("dataEntities").getJSONObject(0).fluentPut("billstatus", status).put("isdraft", draft);
            if (flag != null) {
                json.getJSONObject("options").put(flag, "true");
            }
            JSONObject first = row(json);
            JSONObject second = (JSONObject) first.clone();
            // The first row loses its grade and takes record 501's date 2024-01-01, which is not
            // later than that record's date. The clone was taken before this change, so the second
            // row keeps both values and only repeats item 1.
            first.fluentRemove("grade").put("salbsed", "2024-01-01");
            // A new id keeps the repeated row a separate entry.
            second.put("id", 112);
            json.getJSONObject("store").getJSONArray("hcdm_adjapprperson").getJSONObject(0)
                .getJSONArray("entryentity").add(second);
        });
        // Tags each message by its text and keeps unknown messages whole, so an unexpected message
        // shows in the failure. Tags follow the validator's message order.
        String found = String.join("|", result.messages.stream().map(m -> m.contains("“薪等”") ? "grade"
            : m.contains("重复") ? "repeat" : m.contains("必须大于上一次") ? "date" : m).toList());
        assertEquals(expected, found);
    }

    @Test
    void softOverStandardAsksAndTheAnswerLetsThrough() {
        Consumer<JSONObject> soft = json -> row(json).fluentPut("excesscontrol", "2").put("overstandardtype", "1");
        RunResult asked = run(soft);
        // The runner renders an interaction as its key, title and detail joined by " | ".
        assertEquals(SOFT + " | 定调薪项目已超标准，是否继续？ | 张三（E1）：定调薪项目“基本工资”超出薪酬标准范围。", asked.interaction);
        // While the question is open, no entity is valid.
        assertTrue(asked.valid.isEmpty());
        RunResult answered = run(soft.andThen(json -> json.getJSONObject("options")
            .put("interactionconfirmresult", new JSONObject().fluentPut(SOFT, "true"))));
        assertNull(answered.interaction);
        assertEquals(1, answered.valid.size());
    }

    @Test
    void rateChangeAsksAndTheAnswerConfirmsRecalculation() {
        // Row currency 2 differs from the standard's currency 1. The stored rate 0.15 also differs
        // from table 40's rate 0.14, from currency 1 to 2 and effective 2024-01-01, which covers
        // the bill's rate date 2024-06-01.
        Consumer<JSONObject> changed = json -> row(json).fluentPut("currency", new JSONObject().fluentPut("id", 2))
            .put("exratevalue", 0.15);
        RunResult asked = run(changed);
        assertTrue(asked.interaction.startsWith(RATE + " | 所选汇率日期的汇率在“保存”发生变化"), asked.interaction);
        assertTrue(asked.interaction.endsWith("F100: 张三（E1）金额与薪酬标准币种不一致，金额将根据最新汇率重新进行计算。"));
        RunResult answered = run(changed.andThen(json -> json.getJSONObject("options")
            .put("interactionconfirmresult", new JSONObject().fluentPut(RATE, "true"))));
        assertEquals(1, answered.valid.size());
        // The confirmed answer is passed on as the variable re_calcrate_confirmed.
        assertEquals("true", answered.variables.get("re_calcrate_confirmed"));
        // With the stored rate equal to the table's 0.14, no question is asked.
        assertNull(run(changed.andThen(json -> row(json).put("exratevalue", 0.14))).interaction);
    }
}
