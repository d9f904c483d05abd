/*
 * Packs what the approval persons' match results allow: per matched file version and salary
 * system version, the standard items of the system version that belong to the file's salary
 * structure.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.HashBasedTable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;

/**
 * 定调薪人员数据组装
 */
public class AdjPersonPackageHelper {

    private AdjPersonPackageHelper() {
    }

    /**
     * (档案版本id, 薪酬体系版本id) -> 档案薪酬结构下的定调薪项目id
     */
    public static HashBasedTable<Long, Long, Set<Long>> getStdScmVersionItemIds(
            Map<String, AdjfileMatchResult> matchResultMap) {
        HashBasedTable<Long, Long, Set<Long>> itemIdTable = HashBasedTable.create();
        for (AdjfileMatchResult matchResult : matchResultMap.values()) {
            DynamicObject fileVersion = matchResult.getAdjfileVersion();
            DynamicObject stdScmVersion = matchResult.getStdScmVersion();
            if (fileVersion == null || stdScmVersion == null) {
                continue;
            }
            long salaryStructureId = fileVersion.getLong("salaystructure.id");
            Set<Long> itemIds = new HashSet<>(16);
            for (DynamicObject row : stdScmVersion.getDynamicObjectCollection("entryentity")) {
                if (row.getLong("salstructurent.id") == salaryStructureId) {
                    itemIds.add(row.getLong("standarditem.id"));
                }
            }
            itemIdTable.put(fileVersion.getLong("id"), stdScmVersion.getLong("id"), itemIds);
        }
        return itemIdTable;
    }
}
