package kd.swc.hcdm.business.candidatesetsalaryappl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import runner.CaseRunner;

class CandidateSetSalApplyHelperTest {

    /** Applications 1 (no file), 2 (file 9 already linked), 3 (two files of its own key); files of depemp 70 and 80. */
    static final String CASE = """
        { "entity": "hcdm_singlecandsetsalappl",
          "store": {
            "hcdm_adjfileinfo": [
              { "id": 10, "boid": 10, "number": "F10", "status": "C", "bsled": "2024-12-31", "depemp": { "id": 70 }, "org": { "id": 1 }, "stdscm": { "boid": 401 } },
              { "id": 11, "boid": 10, "number": "F10", "status": "C", "bsled": "2025-12-31", "depemp": { "id": 70 }, "org": { "id": 1 } },
              { "id": 12, "boid": 12, "number": "F12", "status": "E", "bsled": "2999-12-31", "depemp": { "id": 70 }, "org": { "id": 1 } },
              { "id": 20, "boid": 20, "number": "F20", "status": "C", "bsled": "2999-12-31", "depemp": { "id": 80 }, "org": { "id": 2 } },
              { "id": 21, "boid": 21, "number": "F21", "status": "A", "bsled": "2999-12-31", "depemp": { "id": 80 }, "org": { "id": 2 } } ],
            "hcdm_singlecandsetsalappl": [
              { "id": 5, "billstatus": "B", "candsetsalperson": [ { "candidate": { "id": 90 } } ] },
              { "id": 6, "billstatus": "F", "candsetsalperson": [ { "candidate": { "id": 91 } } ] } ],
            "hcdm_activitybase": [ { "id": 31, "activitystatus": "" }, { "id": 32, "activitystatus": "20" } ],
            "hcdm_candsetsalact": [ { "id": 41, "onbrdinfo": 1, "activitybase": { "id": 31 } },
                                    { "id": 42, "onbrdinfo": 2, "activitybase": { "id": 32, "activitystatus": "" } } ],
            "hcdm_stdscm": [ { "id": 400, "name": "S", "salaystructure": [ { "fbasedataid_id": 300 } ] } ] },
          "dataEntities": [
            { "id": 1, "org": { "id": 1 }, "candsetsalperson": [ { "depemp": { "id": 70 }, "stdscmvid": { "id": 400, "boid": 400 },
                "salarystructure": { "id": 301, "name": "T" },
                "persetsalrec": [ { "seq": 1, "itembsed": "2024-01-01" }, { "seq": 2, "itembsed": "2024-03-01", "itembsled": "2024-02-01" } ] } ] },
            { "id": 2, "org": { "id": 1 }, "candsetsalperson": [ { "depemp": { "id": 70 }, "salaryadjfile": { "id": 9 } } ] },
            { "id": 3, "org": { "id": 2 }, "candsetsalperson": [ { "depemp": { "id": 80 }, "candidate": { "name": "Z", "number": "N" } } ] } ] }
        """;

    @Test
    void notStartedActivitiesAreKeyedByOnboardingRecordAndJudgedByTheirBase() {
        CaseRunner.load(CASE);
        Map<Long, DynamicObject> acts = CandidateSetSalApplyHelper.getNoStartActDysByOnBrdInfoId(Set.of(1L, 2L));
        assertEquals(Set.of(1L), acts.keySet());
        assertEquals(41L, acts.get(1L).getLong("id"));
        DynamicObject[] live = CandidateSetSalApplyHelper.getCandidateSetSalApplByCandidateIds(Set.of(90L, 91L));
        assertEquals(List.of(5L), Arrays.stream(live).map(dy -> dy.getLong("id")).toList());
    }

    @Test
    void existingFilesAreMatchedOrReportedByDepEmpOrgCountryAndSystem() {
        DynamicObject[] apps = CaseRunner.load(CASE);
        Map<DynamicObject, String> msgs = CandidateSetSalApplyService.matchAndSetExistFile(Arrays.asList(apps), false);
        DynamicObject third = apps[2].getDynamicObjectCollection("candsetsalperson").get(0);
        assertEquals(Map.of(third, "Z（N）匹配到多个定调薪档案（F20、F21），请指定关联的定调薪档案。"), msgs);
                assertEquals(9L, apps[1].getDynamicObjectCollection("candsetsalperson").get(0).getLong("salaryadjfile.id"));
        Map<Long, DynamicObject> repeat = CandidateSetSalApplyHelper.getValidateRepeatAdjFileMap(apps);
        assertEquals(Set.of(1L, 3L), repeat.keySet());
        // application 1 has another system than file 10: the latest-ending main version, abandoned files left out
        assertEquals(10L, repeat.get(1L).getLong("id"));
    }

    @Test
    void structureSystemAndItemDateChecks() {
        DynamicObject[] apps = CaseRunner.load(CASE);
        DynamicObject person = apps[0].getDynamicObjectCollection("candsetsalperson").get(0);
        assertEquals("S薪酬体系中未包含T。", CandidateSetSalApplyHelper.validSalStructAndStdScm(person));
        person.getDynamicObject("salarystructure").set("id", 300L);
        assertEquals("", CandidateSetSalApplyHelper.validSalStructAndStdScm(person));
        assertEquals("“定薪明细信息”第2行：生效日期不能晚于失效日期。",
            CandidateSetSalApplyHelper.checkItemBsedAndBsled(apps[0]).getData());
        assertFalse(CandidateSetSalApplyHelper.checkCandidateEnrollStatus(apps[0], null).isSuccess());
        DynamicObject onBrd = new DynamicObject("hr_onbrdinfo");
        onBrd.set("enrollstatus", "1");
        assertTrue(CandidateSetSalApplyHelper.checkCandidateEnrollStatus(apps[0], onBrd).isSuccess());
    }
}
