/*
 * Runs the draft save of approval persons, with invokeType filled into CASE by String.format. An
 * empty invokeType fills each entry's previous salary and grade from the latest record of the same
 * file and item, and derives amountlogic from the exchange rate. An invokeType of excelImport
 * fills neither. A person without a file is rejected, while the other person is still written.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import runner.CaseRunner;
import runner.RunResult;

/** Draft save of approval persons (hcdm_adjapprperson / savedraft). */
class DecAdjEntrySaveDraftOpTest {

    private static final String CASE = """
        { "entity": "hcdm_adjapprperson", "operation": "savedraft",
          "plugins": ["kd.swc.hcdm.opplugin.salaryadjfile.DecAdjEntrySaveDraftOp"],
          "options": { "invokeType": "%s" },
          "store": { "hcdm_salaryadjrecord": [
            { "id": 1, "adjfile": { "id": 100 }, "standarditem": { "id": 1 }, "bsed": "2024-01-01", "amount": 9000.00, "grade": { "id": 72 } },
            { "id": 2, "adjfile": { "id": 100 }, "standarditem": { "id": 1 }, "bsed": "2023-01-01", "amount": 8000.00, "grade": { "id": 71 } },
            { "id": 3, "adjfile": { "id": 200 }, "standarditem": { "id": 2 }, "bsed": "2024-03-01", "amount": 500.00 } ] },
          "dataEntities": [
            { "id": 0, "name": "A", "number": "E1", "adjfile": { "id": 100 }, "entryentity": [ { "standarditem": { "id": 1 },
              "amount": 10000.00, "currency": { "id": 2, "amtprecision": 2 }, "exratevalue": 7.1234 } ] },
            { "id": 0, "name": "B", "number": "E2", "adjfile": { "id": 200 }, "entryentity": [ { "standarditem": { "id": 2 },
              "amount": 100.00, "currency": { "id": 1, "amtprecision": 2 } } ] } ] }
        """;

    /**
     * First entry row of the person-th written approval person, in write order.
     */
    private static DynamicObject entry(RunResult result, int person) {
        return result.written("hcdm_adjapprperson").get(person).getDynamicObjectCollection("entryentity").get(0);
    }

    @Test
    void draftSaveFillsPreValuesFromLastRecordAndAmountLogicFromRate() {
        RunResult result = CaseRunner.run(String.format(CASE, ""));
        assertEquals(2, result.written("hcdm_adjapprperson").size());
        DynamicObject first = entry(result, 0);
        // For file 100 and item 1, record 1 of 2024-01-01 is later than record 2 of 2023-01-01, so
        // its 9000.00 and grade 72 are taken.
        assertEquals(new BigDecimal("9000.00"), first.getBigDecimal("presalary"));
        assertEquals(72L, first.getLong("pregrade.id"));
        // 10000.00 / 7.1234 ≈ 1403.824, which at the currency's two-decimal precision is 1403.82.
        assertEquals(new BigDecimal("1403.82"), first.getBigDecimal("amountlogic"));
        // Person B takes record 3 of file 200 and item 2.
        assertEquals(new BigDecimal("500.00"), entry(result, 1).getBigDecimal("presalary"));
    }

    @Test
    void excelImportFillsNothing() {
        RunResult result = CaseRunner.run(String.format(CASE, "excelImport"));
        assertEquals(2, result.written("hcdm_adjapprperson").size());
        assertNull(entry(result, 0).get("presalary"));
        assertNull(entry(result, 0).get("amountlogic"));
    }

    @Test
    void personWithoutFileIsRejected() {
        RunResult result = CaseRunner.run(String.format(CASE, "").replace("\"adjfile\": { \"id\": 200 }, ", ""));
        // Dropping file 200 from person B yields one message, with no bill number, and only person
        // A is written.
        assertEquals(List.of("FatalError: B（E2）：未关联定调薪档案。"), result.messages);
        assertEquals(1, result.written("hcdm_adjapprperson").size());
    }
}
