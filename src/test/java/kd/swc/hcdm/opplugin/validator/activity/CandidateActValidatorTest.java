/*
 * Runs the candidate activity validator on six activity rows in one case. A row is reported when
 * its linked application is in status B, its activity status is 20, 30 or 40, or its iscandsetsal
 * flag is false. Application 52 in status E lets row 2 through. A perm_denied store row then
 * removes the add permission; setting the ishasright option to "true" bypasses that check.
 */
package kd.swc.hcdm.opplugin.validator.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import runner.CaseRunner;
import runner.RunResult;

class CandidateActValidatorTest {

    /**
     * ishasright "X" is not "true", so the permission check stays on.
     */
    static final String CASE = """
        { "entity": "hcdm_candsetsalact", "operation": "new", "options": { "ishasright": "X" },
          "validators": ["kd.swc.hcdm.opplugin.validator.activity.CandidateActValidator"],
          "store": { "hcdm_singlecandsetsalappl": [ { "id": 51, "billstatus": "B" }, { "id": 52, "billstatus": "E" } ] },
          "dataEntities": [
            { "id": 1, "candsetsalapplid": 51, "iscandsetsal": true, "activitybase": { "number": "A1", "activitystatus": "10" } },
            { "id": 2, "candsetsalapplid": 52, "iscandsetsal": true, "activitybase": { "number": "A2", "activitystatus": "10" } },
            { "id": 3, "iscandsetsal": true, "activitybase": { "number": "A3", "activitystatus": "20" } },
            { "id": 4, "iscandsetsal": true, "activitybase": { "number": "A4", "activitystatus": "30" } },
            { "id": 5, "iscandsetsal": true, "activitybase": { "number": "A5", "activitystatus": "40" } },
            { "id": 6, "iscandsetsal": false, "activitybase": { "number": "A6" } } ] }
        """;

    @Test
    void liveApplicationAndActivityStatusesBlockCreation() {
        RunResult result = CaseRunner.run(CASE);
        assertEquals(List.of("FatalError: A1：已存在定薪申请单，无法再次创建候选人定薪申请单。",
            "FatalError: A3：候选人定薪协作待结束，无法创建候选人定薪申请单。",
            "FatalError: A4：候选人定薪协作已结束，无法创建候选人定薪申请单。",
            "FatalError: A5：候选人定薪协作已经作废，无法创建候选人定薪申请单。",
            "FatalError: A6：只有候选人定薪协作的活动状态为“是”才能创建候选人定薪申请单。"), result.messages);
        assertEquals(2L, result.valid.get(0).getLong("id"));
    }

    @Test
    void withoutTheAddPermissionEveryRowFailsUnlessIsHasRight() {
        String denied = CASE.replace("\"store\": {", """
            "store": { "perm_denied": [ { "appid": "0VO5EV13=I9W", "entitynumber": "hcdm_singlecandsetsalappl",
              "permitem": "47156aff000000ac" } ],""");
        RunResult result = CaseRunner.run(denied);
        // Five row faults plus one permission failure, with the permission message last.
        assertEquals(6, result.messages.size());
        assertEquals("FatalError: 没有“候选人定薪申请单”的“新增”权限，请联系管理员。", result.messages.get(5));
        // With ishasright "true", only the five row faults remain.
        assertEquals(5, CaseRunner.run(denied.replace("\"X\"", "\"true\"")).messages.size());
    }
}
