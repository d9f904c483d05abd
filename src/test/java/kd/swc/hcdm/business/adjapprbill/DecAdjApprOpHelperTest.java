package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import runner.Store;

class DecAdjApprOpHelperTest {

    private static DynamicObject row(String rate, boolean quoteType) {
        DynamicObject currency = new DynamicObject("bd_currency");
        currency.set("amtprecision", 2L);
        DynamicObject row = new DynamicObject("entryentity");
        row.set("currency", currency);
        row.set("amount", new BigDecimal("100"));
        row.set("exratevalue", rate == null ? null : new BigDecimal(rate));
        row.set("quotetype", quoteType);
        return row;
    }

    @Test
    void amountIsConvertedBothWaysAndKeptWithoutRate() {
        Store.reset();
        List<DynamicObject> rows = List.of(row("7.1234", true), row("7.1234", false), row(null, true), row("0", false));
        DecAdjApprOpHelper.supplyAndCalculateRelaInfo(Map.of(100L, rows), "");
        assertEquals(new BigDecimal("712.34"), rows.get(0).getBigDecimal("amountlogic"));
        assertEquals(new BigDecimal("14.04"), rows.get(1).getBigDecimal("amountlogic"));
        assertEquals(new BigDecimal("100"), rows.get(2).getBigDecimal("amountlogic"));
        assertEquals(new BigDecimal("100"), rows.get(3).getBigDecimal("amountlogic"));
    }
}
