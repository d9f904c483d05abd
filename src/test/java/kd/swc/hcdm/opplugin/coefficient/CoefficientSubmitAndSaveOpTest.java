/*
 * Submits five coefficients through the coefficient plugin against four stored tables and one
 * stored coefficient. A repeated administrative division within one table is expected to be
 * rejected, and so is any table that is not both audited and enabled.
 */
package kd.swc.hcdm.opplugin.coefficient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import runner.CaseRunner;
import runner.RunResult;

class CoefficientSubmitAndSaveOpTest {

    @Test
    void sameDivisionTwiceAndUnusableTablesAreRejected() {
        RunResult result = CaseRunner.run("""
            { "entity": "hcdm_coefficient", "operation": "submit",
              "plugins": ["kd.swc.hcdm.opplugin.coefficient.CoefficientSubmitAndSaveOp"],
              "store": {
                "hcdm_coefficienttab": [ { "id": 10, "status": "C", "enable": "1" }, { "id": 11, "status": "B", "enable": "1" },
                                         { "id": 12, "status": "C", "enable": "0" }, { "id": 13, "status": "C", "enable": "1" } ],
                "hcdm_coefficient": [ { "id": 100, "boid": 100, "number": "OLD", "coefficienttab": { "id": 10 }, "admindivision": { "id": 7 } } ] },
              "dataEntities": [
                { "number": "DUP", "coefficienttab": { "id": 10 }, "admindivision": { "id": 7 } },
                { "number": "AGAIN", "id": 100, "boid": 100, "coefficienttab": { "id": 10 }, "admindivision": { "id": 7 } },
                { "number": "NOTAUDITED", "coefficienttab": { "id": 11 }, "admindivision": { "id": 8 } },
                { "number": "DISABLED", "coefficienttab": { "id": 12 }, "admindivision": { "id": 8 } },
                { "number": "EMPTYTAB", "coefficienttab": { "id": 13 }, "admindivision": { "id": 7 } } ] }
            """);
        String unusable = "只可对数据状态为已审核且使用状态为启用的“薪酬标准系数表”添加系数。";
        // DUP repeats table 10 and division 7 of stored coefficient 100. AGAIN is that same
        // coefficient by id and boid, so it is no duplicate. NOTAUDITED uses a table in status B,
        // and DISABLED one with enable 0.
        assertEquals(List.of("FatalError DUP: 当前系数表已存在相同的行政区划，请调整。", "FatalError NOTAUDITED: " + unusable,
            "FatalError DISABLED: " + unusable), result.messages);
        // The passing entities keep their entry order.
        assertEquals(List.of("AGAIN", "EMPTYTAB"), result.valid.stream().map(d -> d.getString("number")).toList());
    }
}
