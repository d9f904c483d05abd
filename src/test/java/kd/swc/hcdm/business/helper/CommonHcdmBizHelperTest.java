package kd.swc.hcdm.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import runner.CaseRunner;

class CommonHcdmBizHelperTest {

    @BeforeEach
    void seed() {
        // employee 42 works under depemp 41 and 43; employee 52 under 51
        CaseRunner.load("""
            { "store": {
              "hrpi_depemp": [ { "id": 41, "employee": { "id": 42 } }, { "id": 43, "employee": { "id": 42 } },
                               { "id": 51, "employee": { "id": 52 } } ],
              "hcdm_adjapprbill": [ { "id": 1, "billno": "A1", "billstatus": "A" }, { "id": 2, "billno": "B2", "billstatus": "B" },
                                    { "id": 3, "billno": "D3", "billstatus": "D" }, { "id": 4, "billno": "G4", "billstatus": "G" },
                                    { "id": 5, "billno": "C5", "billstatus": "C" }, { "id": 6, "billno": "E6", "billstatus": "E" } ],
              "hcdm_adjapprperson": [
                { "adjapprbill": 1, "adjfile": { "depemp": { "id": 41 } } }, { "adjapprbill": 2, "adjfile": { "depemp": { "id": 43 } } },
                { "adjapprbill": 3, "adjfile": { "depemp": { "id": 43 } } }, { "adjapprbill": 4, "adjfile": { "depemp": { "id": 51 } } },
                { "adjapprbill": 5, "adjfile": { "depemp": { "id": 41 } } }, { "adjapprbill": 6, "adjfile": { "depemp": { "id": 41 } } } ],
              "hcdm_salaryadjrecord": [ { "id": 7, "status": "A", "adjfile": { "id": 500 }, "depemp": { "id": 41 } },
                                        { "id": 8, "status": "C", "adjfile": { "id": 600 }, "depemp": { "id": 43 } } ],
              "hcdm_singlecandsetsalappl": [
                { "billno": "S1", "billstatus": "B", "candsetsalperson": [ { "depemp": { "id": 43 }, "salaryadjfile": { "id": 500 } } ] },
                { "billno": "S2", "billstatus": "E", "candsetsalperson": [ { "depemp": { "id": 41 }, "salaryadjfile": { "id": 500 } } ] },
                { "billno": "S3", "billstatus": "C", "candsetsalperson": [ { "depemp": { "id": 41 }, "salaryadjfile": { "id": 600 } } ] } ] } }
            """);
    }

    @Test
    void mapsEmploymentRecordsToEmployeesAndBack() {
        assertEquals(Map.of(41L, 42L, 43L, 42L), CommonHcdmBizHelper.queryEmployeeByDepEmp(Set.of(41L, 43L, 99L)));
        assertEquals(Map.of(42L, Set.of(41L, 43L)), CommonHcdmBizHelper.queryDepEmpByEmployee(Set.of(42L)));
    }

    @Test
    void inProgressMeansStatusesABDG() {
        Map<Long, Set<String>> bills = CommonHcdmBizHelper.getInvalidAdjBillByEmployeeId(Set.of(42L, 52L));
        assertEquals(Map.of(42L, Set.of("A1", "B2", "D3"), 52L, Set.of("G4")), bills);
        // the caller drops its own bill number from the set
        bills.get(42L).remove("A1");
        assertEquals(Map.of(43L, Set.of("S1")), CommonHcdmBizHelper.getCandSetSalApplidInTransitMap(Set.of(41L, 43L)));
        assertEquals(Set.of(600L), CommonHcdmBizHelper.getCandSetSalApplidMapByAdjFile(Set.of(500L, 600L),
            Set.of("C")).keySet());
    }

    @Test
    void recordsNotYetEffectiveAreUnfinished() {
        assertEquals(Set.of(41L), CommonHcdmBizHelper.getInvalidAdjRecordByDepEmpId(Set.of(41L, 43L)).keySet());
        assertEquals(Set.of(500L), CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId(Set.of(500L, 600L)).keySet());
    }

    @Test
    void excessControlTipOnlyWhenOverStandard() {
        assertEquals("张三（E001）：定调薪项目“基本工资”超出薪酬标准范围。",
            CommonHcdmBizHelper.getExcessControlTip("1", "2", "张三", "E001", "基本工资"));
        assertEquals("", CommonHcdmBizHelper.getExcessControlTip("1", "0", "张三", "E001", "基本工资"));
        assertEquals("", CommonHcdmBizHelper.getExcessControlTip("", "2", "张三", "E001", "基本工资"));
        assertFalse(CommonHcdmBizHelper.getExcessControlTip("2", "1", "a", "b", "c").isEmpty());
    }
}
