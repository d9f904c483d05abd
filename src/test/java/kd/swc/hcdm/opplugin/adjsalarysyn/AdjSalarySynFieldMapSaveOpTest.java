/*
 * Saves seven field mappings through the field-map save plugin and checks which field paths it
 * rejects. Each mapping pairs a dotted field path with the group whose entity that path should
 * resolve in.
 */
package kd.swc.hcdm.opplugin.adjsalarysyn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import runner.CaseRunner;
import runner.RunResult;

class AdjSalarySynFieldMapSaveOpTest {

    @Test
    void fieldPathsOfRecordGroupsMustResolveThroughBasedata() {
        RunResult result = CaseRunner.run("""
            { "entity": "hcdm_adjsalsynfieldmap", "operation": "save",
              "plugins": ["kd.swc.hcdm.opplugin.adjsalarysyn.AdjSalarySynFieldMapSaveOp"],
              "dataEntities": [
                { "number": "adjfile.person.nme", "group": { "number": "hcdm_salaryadjrecord", "name": "定调薪记录" } },
                { "number": "adjfile.person.name", "group": { "number": "hcdm_salaryadjrecord", "name": "定调薪记录" } },
                { "number": "standarditem.nme", "group": { "number": "hcdm_salaryadjrecord", "name": "定调薪记录" } },
                { "number": "standarditem.name", "group": { "number": "hcdm_salaryadjrecord", "name": "定调薪记录" } },
                { "number": "currency.number", "group": { "number": "hcdm_salaryadjrecord", "name": "定调薪记录" } },
                { "number": "assoadminorg.name", "group": { "number": "hcdm_decadjrelperson", "name": "关联人员" } },
                { "number": "no.such.field", "group": { "number": "hsas_salaryfile", "name": "薪资档案" } } ] }
            """);
        // Only the two misspelled paths of the record group fail. The related-person path and the
        // unknown path under the salary file group raise nothing here.
        assertEquals(List.of("FatalError adjfile.person.nme: 编码“adjfile.person.nme”在定调薪记录实体不存在对应的字段，请调整。",
            "FatalError standarditem.nme: 编码“standarditem.nme”在定调薪记录实体不存在对应的字段，请调整。"), result.messages);
        // Seven entered rows minus the two rejected ones leave five written mappings.
        assertEquals(5, result.written("hcdm_adjsalsynfieldmap").size());
    }
}
