/*
 * Reads and writes the person rows (hcdm_adjapprperson) behind the approval bill's detail grid.
 * Each person belongs to its bill through "adjapprbill" and holds its detail rows in "entryentity".
 * A grid row (adjapprdetailentry of hcdm_adjapprbill) names its person (adjpersonid) and detail row
 * (entryid); saving a changed grid row copies every field of the grid row's metadata except those
 * two link fields onto that detail row.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import com.google.common.collect.Sets;

/**
 * 定调薪申请单表格数据
 */
public class DecAdjApprGridHelper {

    /**
     * Entity of the person rows that every query and save in this class reads and writes.
     */
    private static final String ADJ_APPR_PERSON = "hcdm_adjapprperson";

    /**
     * Grid fields that link a grid row to its person and detail row rather than hold its values.
     */
    private static final Set<String> GRID_LINK_FIELDS = Sets.newHashSet("adjpersonid", "entryid");

    private DecAdjApprGridHelper() {
    }

    /**
     * 保存变更的分录行：按人员分组，把表格行的字段值写回人员的明细行后保存人员
     */
    public static void saveAdjApprChangedEntryRowsNew(List<DynamicObject> changedRows) {
        // The merge function keeps the later of two changed rows with the same entryid; without
        // it, toMap would throw on a duplicate.
        Map<Long, DynamicObject> rowByEntryId = changedRows.stream()
                .collect(Collectors.toMap(row -> row.getLong("entryid"), Function.identity(), (a, b) -> b));
        Set<Long> personIds = changedRows.stream().map(row -> row.getLong("adjpersonid")).collect(Collectors.toSet());
        // Persons are loaded with their detail rows, so changes are made on these entities and
        // each person is saved whole.
        DynamicObject[] persons = new SWCDataServiceHelper(ADJ_APPR_PERSON)
                .query("id,entryentity", new QFilter[] {new QFilter("id", "in", personIds)});
        // The copied field names come from the grid entry's metadata, not from the person's detail
        // row. Any grid field other than the link fields is written onto the detail row under the
        // same name.
        EntityType gridRowType = EntityMetadataCache.getDataEntityType("hcdm_adjapprbill").getAllEntities()
                .get("adjapprdetailentry");
        for (DynamicObject person : persons) {
            for (DynamicObject entry : person.getDynamicObjectCollection("entryentity")) {
                // Detail rows with no changed grid row keep their loaded values.
                DynamicObject row = rowByEntryId.get(entry.getLong("id"));
                if (row == null) {
                    continue;
                }
                for (IDataEntityProperty property : gridRowType.getProperties()) {
                    if (!GRID_LINK_FIELDS.contains(property.getName())) {
                        entry.set(property.getName(), row.get(property.getName()));
                    }
                }
            }
        }
        // Every loaded person is saved, even one whose detail rows matched no changed row.
        new SWCDataServiceHelper(ADJ_APPR_PERSON).save(persons);
    }

    /**
     * 按人员id顺序查询申请单下的人员及其明细
     */
    public static DynamicObject[] getAdjApprPersonDataWithOrder(long adjApprBillId, List<Long> personIds) {
        // The bill condition drops ids that belong to persons of other bills.
        QFilter filter = new QFilter("adjapprbill", "=", adjApprBillId);
        filter.and("id", "in", personIds);
        DynamicObject[] persons = new SWCDataServiceHelper(ADJ_APPR_PERSON).query("id,name,number,adjfile,entryentity",
                filter.toArray());
        Map<Long, DynamicObject> personMap = new HashMap<>(persons.length);
        for (DynamicObject person : persons) {
            personMap.put(person.getLong("id"), person);
        }
        // The output follows the order of personIds. Ids that were not found are skipped, and a
        // repeated id yields the same person again.
        List<DynamicObject> ordered = new ArrayList<>(persons.length);
        for (Long personId : personIds) {
            DynamicObject person = personMap.get(personId);
            if (person != null) {
                ordered.add(person);
            }
        }
        return ordered.toArray(new DynamicObject[0]);
    }

    /**
     * 薪酬标准id -> 定调薪项目id -> 是否使用薪档
     */
    public static Map<Long, Map<Long, Boolean>> getItemUseRankFlagDb(List<DynamicObject> adjApprPersons) {
        Map<Long, List<Long>> stdItemIds = new HashMap<>(16);
        for (DynamicObject person : adjApprPersons) {
            for (DynamicObject entry : person.getDynamicObjectCollection("entryentity")) {
                // Rows without a salary standard (id 0) are left out. An item id can appear more
                // than once in a standard's list.
                if (entry.getLong("salarystd.id") != 0) {
                    stdItemIds.computeIfAbsent(entry.getLong("salarystd.id"), key -> new ArrayList<>(10))
                            .add(entry.getLong("standarditem.id"));
                }
            }
        }
        return DomainFactory.getInstance(SalaryStdApplicationService.class).getSalaryItemUseRankFlag(stdItemIds);
    }

    public static boolean checkItemUseRankDb(DynamicObject entryRow, Map<Long, Map<Long, Boolean>> itemUseRankFlag) {
        Map<Long, Boolean> itemFlags = itemUseRankFlag.get(entryRow.getLong("salarystd.id"));
        // A missing standard, a missing item or a null flag all count as not using ranks.
        return itemFlags != null && Boolean.TRUE.equals(itemFlags.get(entryRow.getLong("standarditem.id")));
    }

    /**
     * 查询定调薪申请单的所有人员id
     */
    public static List<Long> queryAllAdjPersonId(Long adjApprBillId) {
        DynamicObject[] persons = new SWCDataServiceHelper(ADJ_APPR_PERSON)
                .query("id", new QFilter[] {new QFilter("adjapprbill", "=", adjApprBillId)});
        // Ids come back in the order the query returns them.
        return Arrays.stream(persons).map(person -> person.getLong("id")).collect(Collectors.toList());
    }
}
