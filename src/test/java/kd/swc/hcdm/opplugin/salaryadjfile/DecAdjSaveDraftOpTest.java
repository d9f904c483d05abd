/*
 * Saves a draft of approval bill 900 with changeEntryRowIndex [1], so only grid row 1 is copied
 * back to its person. That row names person 12 and entry 121, and its amount and salbsed land on
 * that entry. Row 0's change for person 11 is not written. Entry 122, which no grid row names,
 * keeps 1.00.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import runner.CaseRunner;
import runner.RunResult;

/** savedraft of an approval bill writes only the changed grid rows back to their persons. */
class DecAdjSaveDraftOpTest {

    @Test
    void onlyListedRowsAreWrittenToTheirPersons() {
        RunResult result = CaseRunner.run("""
            { "entity": "hcdm_adjapprbill", "operation": "savedraft",
              "plugins": ["kd.swc.hcdm.opplugin.salaryadjfile.DecAdjSaveDraftOp"],
              "options": { "changeEntryRowIndex": [1] },
              "store": { "hcdm_adjapprperson": [
                { "id": 11, "adjapprbill": 900, "entryentity": [ { "id": 111, "amount": 9000.00 } ] },
                { "id": 12, "adjapprbill": 900, "entryentity": [ { "id": 121, "amount": 500.00 }, { "id": 122, "amount": 1.00 } ] } ] },
              "dataEntities": [ { "id": 900, "adjapprdetailentry": [
                { "adjpersonid": 11, "entryid": 111, "amount": 9999.00 },
                { "adjpersonid": 12, "entryid": 121, "amount": 800.00, "salbsed": "2024-05-01" } ] } ] }
            """);
        List<DynamicObject> persons = result.written("hcdm_adjapprperson");
        // Person 11 stays unwritten, although row 0 changed its amount to 9999.00.
        assertEquals(1, persons.size());
        assertEquals(12L, persons.get(0).getLong("id"));
        List<DynamicObject> entries = persons.get(0).getDynamicObjectCollection("entryentity");
        assertEquals(new BigDecimal("800.00"), entries.get(0).getBigDecimal("amount"));
        // %tF formats the date as year-month-day for the comparison.
        assertEquals("2024-05-01", String.format("%tF", entries.get(0).getDate("salbsed")));
        assertEquals(new BigDecimal("1.00"), entries.get(1).getBigDecimal("amount"));
    }
}
