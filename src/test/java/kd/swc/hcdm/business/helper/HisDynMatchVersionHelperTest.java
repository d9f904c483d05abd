package kd.swc.hcdm.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import runner.CaseRunner;

class HisDynMatchVersionHelperTest {

    @Test
    void eachDateGetsTheVersionCoveringItHistoryBeforeMainRow() throws ParseException {
        CaseRunner.load("""
            { "store": { "hcdm_stdscm": [
              { "id": 400, "boid": 400, "bsed": "2024-01-01", "bsled": "2999-12-31" },
              { "id": 401, "boid": 400, "bsed": "2024-01-01", "bsled": "2024-12-31" },
              { "id": 402, "boid": 400, "bsed": "2025-01-01" },
              { "id": 500, "boid": 500, "bsed": "2020-01-01" } ] } }
            """);
        Date d2023 = SWCDateTimeUtils.parseDate("2023-01-01");
        Date d2024 = SWCDateTimeUtils.parseDate("2024-12-31");
        Date d2030 = SWCDateTimeUtils.parseDate("2030-01-01");
        Map<Date, DynamicObject> dates = new HashMap<>();
        dates.put(d2023, null);
        dates.put(d2024, null);
        dates.put(d2030, null);
        Map<Long, Map<Date, DynamicObject>> map = new HashMap<>(Map.of(400L, dates));
        HisDynMatchVersionHelper.matchVidByDate(map, "hcdm_stdscm");
        assertNull(dates.get(d2023));
        assertEquals(401L, dates.get(d2024).getLong("id"));
        // an empty bsled is an open end
        assertEquals(402L, dates.get(d2030).getLong("id"));
    }
}
