/*
 * Data work on salary adjustment files: the history step of a second activation (the version in
 * force on the new date ends the day before, and a copy of the main row becomes a new effective
 * version from that date), and the relations that block an operation on a file (in-progress
 * approval bills holding a person of the file, and adjustment sync data of the file).
 */
package kd.swc.hcdm.business.salaryadjfile.dao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 定调薪档案数据服务
 */
public class SalaryAdjFileServiceHelper {

    private SalaryAdjFileServiceHelper() {
    }

    /**
     * 按新生效日期历史化：新日期所在的版本结束于前一天，主数据复制为自新日期起的新生效版本。
     * 主数据本身不在此保存。flag 在此不起作用。
     */
    public static void enableToHis(String entityNumber, Set<Long> boids, Date newBsed, boolean flag) {
        // All rows sharing a boid are read: the main row (id equal to boid) and its history
        // versions.
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityNumber);
        DynamicObject[] rows = helper.query("", new QFilter[] {new QFilter("boid", "in", boids)});
        Calendar calendar = Calendar.getInstance();
        // dayBefore becomes the new end of the version that covers newBsed; for example, a newBsed
        // of the 10th gives the 9th.
        calendar.setTime(newBsed);
        calendar.add(Calendar.DATE, -1);
        Date dayBefore = calendar.getTime();
        List<DynamicObject> toSave = new ArrayList<>(16);
        for (DynamicObject row : rows) {
            long boid = row.getLong("boid");
            // The main row itself is never saved here; only its copy becomes the new version.
            if (row.getLong("id") == boid) {
                DynamicObject version = row.copy();
                // Resetting id to 0 keeps the copy from having the main row's id, so it is stored
                // as a version of its own.
                version.set("id", 0L);
                version.set("bsed", newBsed);
                version.set("bsled", SWCDateTimeUtils.getMaxBsled());
                version.set("status", "C");
                toSave.add(version);
                continue;
            }
            Date bsed = row.getDate("bsed");
            Date bsled = row.getDate("bsled");
            // A version covers newBsed when bsed ≤ newBsed ≤ bsled, where a null bsled counts as
            // open. Versions wholly before or after are left unchanged.
            if (bsed != null && !bsed.after(newBsed) && (bsled == null || !bsled.before(newBsed))) {
                row.set("bsled", dayBefore);
                toSave.add(row);
            }
        }
        helper.save(toSave.toArray(new DynamicObject[0]));
    }

    /**
     * 档案关联的在途定调薪申请单（apprBillRelateLog）、定调薪同步数据（adjSalSynRelateLog）提示信息
     */
    public static Map<String, Map<Long, String>> buildAdjFileRelateLog(Set<Long> fileIds, String opName) {
        Map<Long, String> apprBillRelateLog = new HashMap<>(16);
        Map<Long, String> adjSalSynRelateLog = new HashMap<>(16);
        Map<String, Map<Long, String>> result = new HashMap<>(2);
        result.put("apprBillRelateLog", apprBillRelateLog);
        result.put("adjSalSynRelateLog", adjSalSynRelateLog);
        // Both maps are registered in the result before this return, so callers always find both
        // keys, possibly empty.
        if (fileIds.isEmpty()) {
            return result;
        }
        DynamicObject[] persons = new SWCDataServiceHelper("hcdm_adjapprperson").query("adjapprbill,adjfile.id",
            new QFilter[] {new QFilter("adjfile.id", "in", fileIds)});
        Set<Long> billIds = new HashSet<>(16);
        for (DynamicObject person : persons) {
            billIds.add(person.getLong("adjapprbill"));
        }
        DynamicObject[] bills = new SWCDataServiceHelper("hcdm_adjapprbill").query("id,billno",
            new QFilter[] {new QFilter("id", "in", billIds), new QFilter("billstatus", "in", new String[] {"A", "B", "D", "G"})});
        Map<Long, String> billNoMap = new HashMap<>(bills.length);
        for (DynamicObject bill : bills) {
            billNoMap.put(bill.getLong("id"), bill.getString("billno"));
        }
        Map<Long, Set<String>> fileBillNos = new HashMap<>(16);
        for (DynamicObject person : persons) {
            // Persons on bills that are not in progress get no billno and add nothing.
            String billNo = billNoMap.get(person.getLong("adjapprbill"));
            if (billNo != null) {
                // LinkedHashSet drops repeated bill numbers for one file and keeps them in the
                // order the person rows came back.
                fileBillNos.computeIfAbsent(person.getLong("adjfile.id"), key -> new LinkedHashSet<>(4)).add(billNo);
            }
        }
        for (Map.Entry<Long, Set<String>> entry : fileBillNos.entrySet()) {
            apprBillRelateLog.put(entry.getKey(), ResManager.loadKDString("存在关联的定调薪申请单（%1$s），不允许%2$s。",
                "SalaryAdjFileServiceHelper_0", "swc-hcdm-business", String.join("、", entry.getValue()), opName));
        }
        DynamicObject[] syns = new SWCDataServiceHelper("hcdm_adjsalsyn").query("id,adjfile.id",
            new QFilter[] {new QFilter("adjfile.id", "in", fileIds)});
        for (DynamicObject syn : syns) {
            // A file with several sync rows gets the same message once, since later rows overwrite
            // the map entry with identical text.
            adjSalSynRelateLog.put(syn.getLong("adjfile.id"), ResManager.loadKDString("存在关联的定调薪同步数据，不允许%1$s。",
                "SalaryAdjFileServiceHelper_1", "swc-hcdm-business", opName));
        }
        return result;
    }
}
