/*
 * Runs the candidate salary application plugins through the case runner on one shared JSON case,
 * and builds each variant by text replacement. Save must give the bill an id and link the
 * not-started activity to it. The workflow plugin refuses submit without a workflow definition and
 * saves the bill on the validate operation. A pushed bill matches a history scheme version by
 * date. Four edits to the case each reject the bill with one message.
 */
package kd.swc.hcdm.opplugin.candidatesetsalappl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import runner.CaseRunner;
import runner.RunResult;

/**
 * CASE is changed only through String.replace, which swaps every exact occurrence. A fragment
 * reformatted in CASE therefore matches nothing, and its test silently runs the unchanged case.
 */
class CandidateSetSalaryApplOpTest {

    /** A complete application of candidate 900 (onboarding record 800, not-started activity 1000). */
    static final String CASE = """
        { "entity": "hcdm_singlecandsetsalappl", "operation": "save",
          "plugins": ["kd.swc.hcdm.opplugin.candidatesetsalappl.CandidateSetSalaryApplSaveOp"],
          "store": {
            "hr_onbrdinfo": [ { "id": 800, "effectdate": "2024-05-01", "enrollstatus": "1", "depemp": { "id": 700 } } ],
            "hcdm_stdscm": [ { "id": 400, "boid": 400, "name": "S", "status": "C", "enable": "1", "firstbsed": "2024-01-01",
                "salaystructure": [ { "fbasedataid_id": 300 } ] } ],
            "hcdm_salarystructure": [ { "id": 300, "org": { "id": 100 } } ],
            "hcdm_activitybase": [ { "id": 1100, "activitystatus": "" } ],
            "hcdm_candsetsalact": [ { "id": 1000, "onbrdinfo": 800, "activitybase": { "id": 1100 } } ] },
          "dataEntities": [ { "id": 0, "billno": "CSA-1", "org": { "id": 100 }, "country": { "id": 1 }, "salaryadjrsn": { "id": 7 },
              "billstatus": "A",
              "candsetsalperson": [ { "candidate": { "id": 900, "name": "Z" }, "onbrdinfo": 800, "depemp": { "id": 700 },
                  "depcytype": { "id": 1 }, "salarystructure": { "id": 300, "country": { "id": 1 } },
                  "stdscmvid": { "id": 400, "boid": 400 }, "adminorg": { "id": 5 }, "empgroup": { "id": 6 },
                  "setsalaryeffdt": "2024-06-01",
                  "persetsalrec": [ { "standarditem": { "id": 600 }, "frequency": { "id": 1 }, "currency": { "id": 1 },
                      "amount": 8000.00, "issend": "1", "itembsed": "2024-06-01" } ] } ] } ] }
        """;

    @Test
    void saveGivesIdAndLinksTheNotStartedActivity() {
        RunResult result = CaseRunner.run(CASE);
        assertEquals(List.of(), result.messages);
        long id = result.dataEntities[0].getLong("id");
        // The entered bill has id 0, so a nonzero id shows that save assigned one.
        assertNotEquals(0L, id);
        DynamicObject act = result.written("hcdm_candsetsalact").get(0);
        assertEquals(id, act.getLong("candsetsalapplid"));
        assertEquals("CSA-1", act.getString("candsetsalapplnum"));
        // Activity base 1100 is stored with an empty status and is expected back as "10".
        assertEquals("10", result.written("hcdm_activitybase").get(0).getString("activitystatus"));
    }

    @Test
    void workflowSubmitNeedsADefinitionAndWfValidateSavesTheBill() {
        // Swaps the plugin class name in the plugins list and keeps the same case data.
        String wf = CASE.replace("CandidateSetSalaryApplSaveOp", "CandidateSetSalaryApplWFOp");
        RunResult submit = CaseRunner.run(wf.replace("\"save\"", "\"submit\""));
        assertEquals(List.of("Error CSA-1: 工作流未配置，无法提交。"), submit.messages);
        RunResult validate = CaseRunner.run(wf.replace("\"save\"", "\"donothing_wfvalidate\""));
        assertEquals(1, validate.written("hcdm_singlecandsetsalappl").size());
        // Unlike save, the validate operation writes the bill but leaves the activity row
        // unwritten.
        assertTrue(validate.written("hcdm_candsetsalact").isEmpty());
    }

    @Test
    void pushedBillItemGetsTheHistoryVersionOfItsDateOverTheMainRow() {
        // Marks the bill as pushed and gives scheme 400 a bsed. It also adds history version 401
        // of the same boid, running 2024-01-01 to 2024-12-31, which covers the item date
        // 2024-06-01.
        RunResult result = CaseRunner.run(CASE.replace("\"billstatus\": \"A\",", "\"billstatus\": \"A\", \"isbotp\": true,")
            .replace("\"firstbsed\": \"2024-01-01\",", "\"firstbsed\": \"2024-01-01\", \"bsed\": \"2024-01-01\",")
            .replace("\"fbasedataid_id\": 300 } ] } ],", """
                "fbasedataid_id": 300 } ] }, { "id": 401, "boid": 400, "bsed": "2024-01-01", "bsled": "2024-12-31" } ],"""));
        DynamicObject item = result.written("hcdm_singlecandsetsalappl").get(0).getDynamicObjectCollection("candsetsalperson")
            .get(0).getDynamicObjectCollection("persetsalrec").get(0);
        // The item must carry version 401 rather than main row 400.
        assertEquals(401L, item.getLong("matchedstdscmv.id"));
    }

    @Test
    void enrolmentScopeAndFirstDateRejectTheBill() {
        // Both onboarding links become 801, and no hr_onbrdinfo row has that id.
        assertEquals(List.of("Error CSA-1: 候选人Z的入职信息不存在，无法定薪。"),
            CaseRunner.run(CASE.replace("\"onbrdinfo\": 800,", "\"onbrdinfo\": 801,")).messages);
        assertEquals(List.of("Error CSA-1: 候选人Z的录用状态不是“待入职”，无法定薪。"),
            CaseRunner.run(CASE.replace("\"enrollstatus\": \"1\"", "\"enrollstatus\": \"2\"")).messages);
        // Only the salary structure's org matches this fragment, because the bill's own org is
        // followed by a comma. Structure 300 moves to org 101 while the bill stays in 100.
        assertEquals(List.of("FatalError CSA-1: 没有“候选人定薪申请单”页面“薪酬结构”数据范围权限。"),
            CaseRunner.run(CASE.replace("\"org\": { \"id\": 100 } } ]", "\"org\": { \"id\": 101 } } ]")).messages);
        // 2024-07-01 lies after the default effective date 2024-06-01.
        assertEquals(List.of("Error CSA-1: 默认定薪生效日期不能早于薪酬体系的首次生效日期（2024-07-01）。"),
            CaseRunner.run(CASE.replace("\"firstbsed\": \"2024-01-01\"", "\"firstbsed\": \"2024-07-01\"")).messages);
    }
}
