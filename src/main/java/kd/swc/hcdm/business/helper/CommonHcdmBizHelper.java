/*
 * Lookups shared by the salary setting/adjustment validators: employment record (depemp) to
 * employee and back, in-progress approval bills per employee, records not yet effective per
 * employment record or per file, candidate set-salary applications per file or per employment
 * record, the excess-control tip of an over-standard row, and system parameters. "In progress"
 * means bill status A (saved), B (submitted), D or G (in approval or returned).
 */
package kd.swc.hcdm.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 定调薪通用业务查询
 */
public class CommonHcdmBizHelper {

    /**
     * 在途单据状态：暂存、已提交、审批中、已打回
     */
    private static final Set<String> IN_PROGRESS_STATUS = new HashSet<>(4);

    static {
        // The four in-progress bill status codes, used as the billstatus filter by
        // getInvalidAdjBillByEmployeeId and getCandSetSalApplidInTransitMap.
        IN_PROGRESS_STATUS.add("A");
        IN_PROGRESS_STATUS.add("B");
        IN_PROGRESS_STATUS.add("D");
        IN_PROGRESS_STATUS.add("G");
    }

    /**
     * Only static lookups, so no instances are made.
     */
    private CommonHcdmBizHelper() {
    }

    /**
     * 任职经历id -> 员工id
     */
    public static Map<Long, Long> queryEmployeeByDepEmp(Set<Long> depEmpIds) {
        // A null or empty input returns an empty, mutable map without querying. Ids with no depemp
        // row are simply absent from the result.
        Map<Long, Long> result = new HashMap<>(16);
        if (depEmpIds == null || depEmpIds.isEmpty()) {
            return result;
        }
        DynamicObject[] depEmps = new SWCDataServiceHelper("hrpi_depemp").query("id,employee.id",
                new QFilter[] {new QFilter("id", "in", depEmpIds)});
        for (DynamicObject depEmp : depEmps) {
            result.put(depEmp.getLong("id"), depEmp.getLong("employee.id"));
        }
        return result;
    }

    /**
     * 员工id -> 该员工的全部任职经历id
     */
    public static Map<Long, Set<Long>> queryDepEmpByEmployee(Set<Long> employeeIds) {
        Map<Long, Set<Long>> result = new HashMap<>(16);
        if (employeeIds == null || employeeIds.isEmpty()) {
            return result;
        }
        DynamicObject[] depEmps = new SWCDataServiceHelper("hrpi_depemp").query("id,employee.id",
                new QFilter[] {new QFilter("employee.id", "in", employeeIds)});
        for (DynamicObject depEmp : depEmps) {
            // An employee with several employment records collects all of their ids in one set.
            result.computeIfAbsent(depEmp.getLong("employee.id"), key -> new HashSet<>(16)).add(depEmp.getLong("id"));
        }
        return result;
    }

    /**
     * 员工id -> 员工在途的定调薪申请单编号（可修改的集合）
     */
    public static Map<Long, Set<String>> getInvalidAdjBillByEmployeeId(Set<Long> employeeIds) {
        Map<Long, Set<String>> result = new HashMap<>(16);
        // Inverts employee to employment records into employment record to employee, so each
        // approval person row can be credited back to its employee; for example, employee 7 with
        // records 11 and 12 gives {11:7, 12:7}.
        Map<Long, Set<Long>> employeeDepEmp = queryDepEmpByEmployee(employeeIds);
        Map<Long, Long> depEmpEmployee = new HashMap<>(16);
        employeeDepEmp.forEach((employeeId, depEmpIds) -> depEmpIds.forEach(depEmpId -> depEmpEmployee.put(depEmpId, employeeId)));
        // An empty inverted map covers null or empty input and employees with no employment
        // record, and the method returns before any bill query.
        if (depEmpEmployee.isEmpty()) {
            return result;
        }
        // Each approval person row gives the bill id (adjapprbill) and the employment record of
        // the person's file.
        DynamicObject[] persons = new SWCDataServiceHelper("hcdm_adjapprperson").query("adjapprbill,adjfile.depemp.id",
                new QFilter[] {new QFilter("adjfile.depemp.id", "in", depEmpEmployee.keySet())});
        Map<Long, Set<Long>> billEmployees = new HashMap<>(16);
        for (DynamicObject person : persons) {
            // One bill can hold several employees, so each bill id maps to a set of employees.
            billEmployees.computeIfAbsent(person.getLong("adjapprbill"), key -> new HashSet<>(16))
                    .add(depEmpEmployee.get(person.getLong("adjfile.depemp.id")));
        }
        if (billEmployees.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("id", "in", billEmployees.keySet());
        // Only bills in a status from IN_PROGRESS_STATUS are kept, so an employee whose bills are
        // all finished is absent from the result.
        filter.and("billstatus", "in", IN_PROGRESS_STATUS);
        DynamicObject[] bills = new SWCDataServiceHelper("hcdm_adjapprbill").query("id,billno", filter.toArray());
        for (DynamicObject bill : bills) {
            // The lookup cannot return null, because the bills were queried by the keys of
            // billEmployees.
            for (Long employeeId : billEmployees.get(bill.getLong("id"))) {
                // Example: bill X holding employees 7 and 8 adds billno X to both of their sets.
                result.computeIfAbsent(employeeId, key -> new HashSet<>(16)).add(bill.getString("billno"));
            }
        }
        return result;
    }

    /**
     * 任职经历id -> 未完成（状态不是已生效）的定调薪记录
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjRecordByDepEmpId(Set<Long> depEmpIds) {
        return getInvalidAdjRecord("depemp.id", depEmpIds);
    }

    /**
     * 档案id -> 正在进行中的初始化记录（状态不是已生效）
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjRecordByAdjFileId(Set<Long> adjFileIds) {
        return getInvalidAdjRecord("adjfile.id", adjFileIds);
    }

    /**
     * keyField is both the filter field and the grouping key, which is why it is added to the
     * selected fields.
     */
    private static Map<Long, List<DynamicObject>> getInvalidAdjRecord(String keyField, Set<Long> ids) {
        Map<Long, List<DynamicObject>> result = new HashMap<>(16);
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter(keyField, "in", ids);
        // Status C is the effective state, so every record in any other state is returned.
        filter.and("status", "!=", "C");
        DynamicObject[] records = new SWCDataServiceHelper("hcdm_salaryadjrecord").query("id,status," + keyField,
                filter.toArray());
        for (DynamicObject record : records) {
            result.computeIfAbsent(record.getLong(keyField), key -> new ArrayList<>(10)).add(record);
        }
        return result;
    }

    /**
     * 档案id（首行人员的定调薪档案） -> 指定状态的候选人定薪申请单
     */
    public static Map<Long, List<DynamicObject>> getCandSetSalApplidMapByAdjFile(Set<Long> adjFileIds, Set<String> billStatuses) {
        Map<Long, List<DynamicObject>> result = new HashMap<>(16);
        if (adjFileIds == null || adjFileIds.isEmpty()) {
            return result;
        }
        // A filter on an entry field matches an application if any of its person rows references
        // one of the files.
        QFilter filter = new QFilter("candsetsalperson.salaryadjfile.id", "in", adjFileIds);
        filter.and("billstatus", "in", billStatuses);
        DynamicObject[] applications = new SWCDataServiceHelper("hcdm_singlecandsetsalappl")
                .query("id,billno,billstatus,candsetsalperson.salaryadjfile.id", filter.toArray());
        for (DynamicObject application : applications) {
            DynamicObjectCollection persons = application.getDynamicObjectCollection("candsetsalperson");
            // Applications with no person rows are skipped, because only the first row decides the
            // grouping.
            if (persons.isEmpty()) {
                continue;
            }
            long adjFileId = persons.get(0).getLong("salaryadjfile.id");
            // This check is needed because the first row's file can lie outside the requested set
            // when the match came from another row.
            if (adjFileIds.contains(adjFileId)) {
                result.computeIfAbsent(adjFileId, key -> new ArrayList<>(10)).add(application);
            }
        }
        return result;
    }

    /**
     * 任职经历id -> 在途的候选人定薪申请单编号
     */
    public static Map<Long, Set<String>> getCandSetSalApplidInTransitMap(Set<Long> depEmpIds) {
        Map<Long, Set<String>> result = new HashMap<>(16);
        if (depEmpIds == null || depEmpIds.isEmpty()) {
            return result;
        }
        QFilter filter = new QFilter("candsetsalperson.depemp.id", "in", depEmpIds);
        filter.and("billstatus", "in", IN_PROGRESS_STATUS);
        DynamicObject[] applications = new SWCDataServiceHelper("hcdm_singlecandsetsalappl")
                .query("id,billno,candsetsalperson.depemp.id", filter.toArray());
        for (DynamicObject application : applications) {
            // Every person row is checked, not only the first, so an application naming several
            // requested employment records is listed under each of them.
            for (DynamicObject person : application.getDynamicObjectCollection("candsetsalperson")) {
                long depEmpId = person.getLong("depemp.id");
                // Rows of the same application that belong to employment records outside the input
                // are ignored.
                if (depEmpIds.contains(depEmpId)) {
                    result.computeIfAbsent(depEmpId, key -> new HashSet<>(16)).add(application.getString("billno"));
                }
            }
        }
        return result;
    }

    /**
     * 超标提示：未超标（超标类型为空或"0"）或未设置超标控制时返回空串
     */
    public static String getExcessControlTip(String excessControl, String overStandardType, String personName,
            String personNumber, String itemName) {
        // Only emptiness of excessControl is tested. For example, type "0" or an empty type gives
        // "", while type "1" with excessControl set gives the message with name, number and item
        // in place of {0}, {1} and {2}.
        if (StringUtils.isEmpty(excessControl) || StringUtils.isEmpty(overStandardType)
                || "0".equals(overStandardType)) {
            return "";
        }
        return ResManager.loadKDString("{0}（{1}）：定调薪项目“{2}”超出薪酬标准范围。", "CommonHcdmBizHelper_0",
                "swc-hcdm-business", personName, personNumber, itemName);
    }

    /**
     * 系统参数
     */
    public static String getSystemParam(String key) {
        // Reads a JVM system property, which is null when the key is not set.
        return System.getProperty(key);
    }
}
