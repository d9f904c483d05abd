/*
 * Application service of salary standards. getSalaryItemUseRankFlag tells, per salary standard
 * and requested standard item, whether the item uses ranks (薪档): the userank flag of the
 * standard's entryentity row of that item, false when the standard has no such row. Standards
 * not found are left out of the result.
 */
package kd.swc.hcdm.business.stdapplication.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description 薪酬标准应用服务
 */
public class SalaryStdApplicationService {

    /**
     * 查询薪酬标准中定调薪项目是否使用薪档
     *
     * @param salaryStdIdToItemIds 薪酬标准id -> 定调薪项目id
     * @return 薪酬标准id -> 定调薪项目id -> 是否使用薪档
     */
    public Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> salaryStdIdToItemIds) {
        Map<Long, Map<Long, Boolean>> result = new HashMap<>(16);
        if (salaryStdIdToItemIds == null || salaryStdIdToItemIds.isEmpty()) {
            return result;
        }
        DynamicObject[] stds = new SWCDataServiceHelper("hcdm_salarystandard").query(
                "id,entryentity.standarditem,entryentity.userank",
                new QFilter("id", "in", salaryStdIdToItemIds.keySet()).toArray());
        for (DynamicObject std : stds) {
            Map<Long, Boolean> itemUseRank = new HashMap<>(16);
            for (DynamicObject row : std.getDynamicObjectCollection("entryentity")) {
                itemUseRank.put(row.getLong("standarditem.id"), row.getBoolean("userank"));
            }
            Map<Long, Boolean> flags = new HashMap<>(16);
            for (Long itemId : salaryStdIdToItemIds.get(std.getLong("id"))) {
                flags.put(itemId, itemUseRank.getOrDefault(itemId, Boolean.FALSE));
            }
            result.put(std.getLong("id"), flags);
        }
        return result;
    }
}
