/*
 * Queries on salary adjustment files shared by the file operations, the approval bill and the
 * record revision: person name and number completion, whether a file's linked assignment is still
 * enabled, the latest record start date per file (and per standard item), the records a revision
 * row overlaps, and the bare reason text of a failed file version match.
 */
package kd.swc.hcdm.business.adjapplication.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪档案应用服务
 */
public class AdjFileApplicationService {

    /**
     * 按档案人员（当前版本）补全人员姓名、工号
     */
    public void completePersonNameNumber(DynamicObject[] adjFiles) {
        // The person ids go into a set so that files sharing a person cause one lookup of that
        // person, not one per file.
        Set<Long> personIds = new HashSet<>(16);
        for (DynamicObject adjFile : adjFiles) {
            personIds.add(adjFile.getLong("person.id"));
        }
        QFilter filter = new QFilter("id", "in", personIds);
        // BaseDataHisHelper narrows the filter before the query, so which person rows come back
        // depends on that helper as well as on the ids.
        BaseDataHisHelper.addHisCurrFilter(filter);
        DynamicObject[] persons = new SWCDataServiceHelper("hrpi_person").query("id,name,number", new QFilter[] {filter});
        Map<Long, DynamicObject> personMap = new HashMap<>(persons.length);
        for (DynamicObject person : persons) {
            personMap.put(person.getLong("id"), person);
        }
        for (DynamicObject adjFile : adjFiles) {
            DynamicObject person = personMap.get(adjFile.getLong("person.id"));
            // A file whose person did not come back keeps its personname and personnumber
            // unchanged.
            if (person != null) {
                adjFile.set("personname", person.getString("name"));
                adjFile.set("personnumber", person.getString("number"));
            }
        }
    }

    /**
     * 档案id -> 档案关联的任职是否可用（任职存在且已启用）
     */
    public Map<Long, Boolean> checkEmpposorgrelAvailable(Collection<Long> fileIds) {
        // Every requested id starts as false, so an id with no file row, or whose assignment is
        // missing or not enabled, stays false in the result.
        Map<Long, Boolean> result = new HashMap<>(16);
        for (Long fileId : fileIds) {
            result.put(fileId, Boolean.FALSE);
        }
        // Returning here skips the queries when there is nothing to check.
        if (fileIds.isEmpty()) {
            return result;
        }
        DynamicObject[] files = new SWCDataServiceHelper("hcdm_adjfileinfo").query("id,empposorgrel.id",
                new QFilter[] {new QFilter("id", "in", fileIds)});
        Set<Long> relIds = new HashSet<>(16);
        for (DynamicObject file : files) {
            relIds.add(file.getLong("empposorgrel.id"));
        }
        DynamicObject[] rels = new SWCDataServiceHelper("hrpi_empposorgrel").query("id,enable",
                new QFilter[] {new QFilter("id", "in", relIds), new QFilter("enable", "=", "1")});
        Set<Long> enabledRelIds = new HashSet<>(16);
        for (DynamicObject rel : rels) {
            enabledRelIds.add(rel.getLong("id"));
        }
        // Only files that were found overwrite their false default, with whether their relation id
        // is among the enabled ones.
        for (DynamicObject file : files) {
            result.put(file.getLong("id"), enabledRelIds.contains(file.getLong("empposorgrel.id")));
        }
        return result;
    }

    /**
     * 档案id -> 档案下定调薪记录的最大生效日期（无记录的档案不在结果中）
     */
    public Map<Long, Date> getMaxBsedOfRecordForDecType(Set<Long> adjFileIds) {
        Map<Long, Date> result = new HashMap<>(16);
        // merge keeps the later of the two dates for a file. Records with a null bsed are skipped,
        // so a file whose records are all undated is absent from the result.
        for (DynamicObject record : queryRecords(adjFileIds)) {
            Date bsed = record.getDate("bsed");
            if (bsed != null) {
                result.merge(record.getLong("adjfile.id"), bsed, (a, b) -> a.after(b) ? a : b);
            }
        }
        return result;
    }

    /**
     * 档案id -> 定调薪项目id -> 该档案该项目下定调薪记录的最大生效日期
     */
    public Map<Long, Map<Long, Date>> getMaxBsedOfRecordForAdjType(Map<Long, Set<Long>> fileIdToItemIds) {
        Map<Long, Map<Long, Date>> result = new HashMap<>(16);
        // Records of every file in the map are loaded. Only those whose item is listed for that
        // file are kept, and each item keeps its latest bsed.
        for (DynamicObject record : queryRecords(fileIdToItemIds.keySet())) {
            long fileId = record.getLong("adjfile.id");
            long itemId = record.getLong("standarditem.id");
            Date bsed = record.getDate("bsed");
            Set<Long> itemIds = fileIdToItemIds.get(fileId);
            if (bsed != null && itemIds != null && itemIds.contains(itemId)) {
                result.computeIfAbsent(fileId, key -> new HashMap<>(16)).merge(itemId, bsed,
                    (a, b) -> a.after(b) ? a : b);
            }
        }
        return result;
    }

    /**
     * 档案boid+项目id -> 修订行生效期间内受影响的定调薪记录
     */
    public Map<String, List<DynamicObject>> getInfluencedHisDataByFileBoidAndItemId(List<DynamicObject> revisionBills) {
        Map<String, List<DynamicObject>> result = new HashMap<>(16);
        List<DynamicObject> rows = new ArrayList<>(16);
        // The boids are used as adjfile.id values, both in queryRecords and in the comparison
        // further down.
        Set<Long> fileBoids = new HashSet<>(16);
        for (DynamicObject bill : revisionBills) {
            for (DynamicObject row : bill.getDynamicObjectCollection("revisionentry")) {
                rows.add(row);
                fileBoids.add(row.getLong("salaryadjfile_r.boid"));
            }
        }
        DynamicObject[] records = queryRecords(fileBoids);
        for (DynamicObject row : rows) {
            long fileBoid = row.getLong("salaryadjfile_r.boid");
            long itemId = row.getLong("standarditem_r.id");
            Date bsed = row.getDate("bsed_r");
            Date bsled = row.getDate("bsled_r");
            // The key is the boid and the item id joined as text with no separator; for example,
            // boid 12 and item 345 give "12345".
            String key = String.valueOf(fileBoid) + itemId;
            // Every record is scanned once per row, so the work grows with rows times records.
            for (DynamicObject record : records) {
                if (record.getLong("adjfile.id") != fileBoid || record.getLong("standarditem.id") != itemId
                    || !overlaps(record.getDate("bsed"), record.getDate("bsled"), bsed, bsled)) {
                    continue;
                }
                List<DynamicObject> list = result.computeIfAbsent(key, k -> new ArrayList<>(10));
                // Several rows can share a key and overlap the same record, so the id check stops
                // a record from being listed twice under that key.
                if (list.stream().noneMatch(dy -> dy.getLong("id") == record.getLong("id"))) {
                    list.add(record);
                }
            }
        }
        return result;
    }

    /**
     * 档案版本未匹配的原因（不带前缀）
     */
    public static String msgNoPrefix(AdjfileMatchResult result) {
        // Unlike getAdjFileNotFoundMsg, no file number is prefixed. The result must carry a
        // not-found reason, as a failed match does.
        return result.getAdjfileNotFoundErrorEnum().getLocaleName().loadKDString();
    }

    private DynamicObject[] queryRecords(Set<Long> adjFileIds) {
        // An empty id set returns an empty array without a query, so callers can iterate the
        // result without a null check.
        if (adjFileIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return new SWCDataServiceHelper("hcdm_salaryadjrecord").query("id,adjfile.id,standarditem.id,bsed,bsled,relpersonid",
            new QFilter[] {new QFilter("adjfile.id", "in", adjFileIds)});
    }

    /**
     * 两个期间是否重叠，结束日期为空表示不限
     */
    private boolean overlaps(Date bsed1, Date bsled1, Date bsed2, Date bsled2) {
        // The periods overlap when the first starts no later than the second ends and the first
        // ends no earlier than the second starts, with a null date counting as unbounded. The
        // bounds are inclusive, so periods that only touch at one end date still overlap.
        return (bsled2 == null || bsed1 == null || !bsed1.after(bsled2))
            && (bsled1 == null || bsed2 == null || !bsled1.before(bsed2));
    }
}
