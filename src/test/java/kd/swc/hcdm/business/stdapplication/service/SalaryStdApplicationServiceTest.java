package kd.swc.hcdm.business.stdapplication.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import runner.CaseRunner;

class SalaryStdApplicationServiceTest {

    @Test
    void everyRequestedItemOfAFoundStandardGetsAFlag() {
        CaseRunner.load("""
            { "store": { "hcdm_salarystandard": [ { "id": 650, "entryentity": [
              { "standarditem": { "id": 600 }, "userank": true }, { "standarditem": { "id": 602 }, "userank": false } ] } ] } }
            """);
        assertEquals(Map.of(650L, Map.of(600L, true, 601L, false)), new SalaryStdApplicationService()
            .getSalaryItemUseRankFlag(Map.of(650L, List.of(600L, 601L), 999L, List.of(600L))));
    }
}
