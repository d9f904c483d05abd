/*
 * Lookups behind the salary-record revision save check: the adjustment files by boid, the salary
 * system versions of the rows, the related persons (with their admin org) of the affected history
 * records, and whether each row's standard item uses ranks under its salary standard.
 */
package kd.swc.hcdm.business.decadjrecordrevision;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪修正查询
 */
public class DecAdjRecordRevisionHelper {

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private DecAdjRecordRevisionHelper() {
    }

    /**
     * 定调薪档案boid -> 档案主数据（id即boid）
     */
    public static Map<Long, DynamicObject> getAdjFilesByBoIds(Set<Long> fileBoids) {
        // Rows are filtered by id using the given boids, so only rows whose id equals one of those
        // boids are found; each is keyed by that id.
        Map<Long, DynamicObject> result = new HashMap<>(16);
        if (fileBoids == null || fileBoids.isEmpty()) {
            return result;
        }
        DynamicObject[] files = new SWCDataServiceHelper("hcdm_adjfileinfo").query("id,boid,status",
                new QFilter[] {new QFilter("id", "in", fileBoids)});
        for (DynamicObject file : files) {
            result.put(file.getLong("id"), file);
        }
        return result;
    }

    /**
     * 薪酬体系版本id -> 薪酬体系版本
     */
    public static Map<Long, DynamicObject> getStdScmMapByVidSet(Set<Long> stdScmVids) {
        // Delegates, so 0 and null version ids are ignored and the map is keyed by version id.
        return CandidateSetSalApplyHelper.getStdScmMapByVid(stdScmVids);
    }

    /**
     * 定调薪记录的关联人员id -> 定调薪关联人员（含所属行政组织）
     */
    public static Map<Long, DynamicObject> getDecAdjPersonInfoByRecord(List<DynamicObject> records) {
        // Records with relpersonid 0 are skipped; a person shared by several records is queried
        // once, because the ids are collected in a set.
        Map<Long, DynamicObject> result = new HashMap<>(16);
        Set<Long> relPersonIds = new HashSet<>(16);
        for (DynamicObject record : records) {
            long relPersonId = record.getLong("relpersonid");
            if (relPersonId != 0) {
                relPersonIds.add(relPersonId);
            }
        }
        if (relPersonIds.isEmpty()) {
            return result;
        }
        // The admin org id and name are loaded with each person so callers need no second lookup.
        DynamicObject[] persons = new SWCDataServiceHelper("hcdm_decadjrelperson").query("id,assoadminorg.id,assoadminorg.name",
                new QFilter[] {new QFilter("id", "in", relPersonIds)});
        for (DynamicObject person : persons) {
            result.put(person.getLong("id"), person);
        }
        return result;
    }

    /**
     * 薪酬标准id -> 标准项目id -> 是否使用薪档
     */
    public static Map<Long, Map<Long, Boolean>> getItemUseRankFlag(List<DynamicObject> revisionEntries) {
        // Groups standard item ids under their salary standard and skips rows that lack either id;
        // two rows with the same item put that id twice in the list.
        Map<Long, List<Long>> stdItemIds = new HashMap<>(16);
        for (DynamicObject entry : revisionEntries) {
            long salaryStdId = entry.getLong("salarystd_r.id");
            long itemId = entry.getLong("standarditem_r.id");
            if (salaryStdId != 0 && itemId != 0) {
                stdItemIds.computeIfAbsent(salaryStdId, key -> new ArrayList<>(10)).add(itemId);
            }
        }
        // When no row has both ids, an empty map is returned and the service is not called.
        if (stdItemIds.isEmpty()) {
            return new HashMap<>(16);
        }
        // The result is keyed by salary standard id, then standard item id, with the use-rank flag
        // as the value; checkItemUseRank reads it in the same order.
        return DomainFactory.getInstance(SalaryStdApplicationService.class).getSalaryItemUseRankFlag(stdItemIds);
    }

    /**
     * 分录行的标准项目在其薪酬标准下是否使用薪档，查不到时为否
     */
    public static boolean checkItemUseRank(DynamicObject revisionEntry, Map<Long, Map<Long, Boolean>> itemUseRankFlag) {
        // A missing standard, a missing item or a null flag all give false; only Boolean.TRUE
        // gives true.
        Map<Long, Boolean> itemFlags = itemUseRankFlag.get(revisionEntry.getLong("salarystd_r.id"));
        if (itemFlags == null) {
            return false;
        }
        return Boolean.TRUE.equals(itemFlags.get(revisionEntry.getLong("standarditem_r.id")));
    }
}
