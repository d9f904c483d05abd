/*
 * Flattens approval persons into their detail rows grouped by the person's salary adjustment file.
 * The rows are the persons' own entryentity rows, not copies, so what is filled on them lands on
 * the persons.
 */
package kd.swc.hcdm.business.adjapprbill.flatstructure;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪明细扁平结构
 */
public class DetailFlatStructureService {

    /**
     * 档案id -> 该档案人员的明细行
     */
    public Map<Long, List<DynamicObject>> convertAdjPersonObjToFlatStructureWithMap(DynamicObject[] adjPersons) {
        Map<Long, List<DynamicObject>> flatStruct = new LinkedHashMap<>(adjPersons.length);
        for (DynamicObject adjPerson : adjPersons) {
            flatStruct.computeIfAbsent(adjPerson.getLong("adjfile.id"), key -> new ArrayList<>(10))
                    .addAll(adjPerson.getDynamicObjectCollection("entryentity"));
        }
        return flatStruct;
    }
}
