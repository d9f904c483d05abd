/*
 * Queries behind the coefficient save/submit check: the coefficients of each coefficient table,
 * and the tables themselves with their data status and enable state.
 */
package kd.swc.hcdm.business.coefficient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪酬标准系数表查询
 */
public class CoefficientTabServiceHelper {

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private CoefficientTabServiceHelper() {
    }

    /**
     * 系数表id -> 该表的全部系数（无系数的表对应空列表）
     */
    public static Map<Long, List<DynamicObject>> queryCoefficientByTabId(Set<Long> tabIds) {
        // Every requested table id gets a list before the query, so a table without coefficients
        // maps to an empty list rather than being absent.
        Map<Long, List<DynamicObject>> result = new HashMap<>(16);
        for (Long tabId : tabIds) {
            result.put(tabId, new ArrayList<>(10));
        }
        // With no ids there is nothing to query, and the empty map is returned.
        if (tabIds.isEmpty()) {
            return result;
        }
        DynamicObject[] coefficients = new SWCDataServiceHelper("hcdm_coefficient").query(
                "id,boid,coefficienttab.id,admindivision.id", new QFilter[] {new QFilter("coefficienttab.id", "in", tabIds)});
        // The query is filtered on these table ids, so each coefficient's table key was already
        // put above and its list exists.
        for (DynamicObject coefficient : coefficients) {
            result.get(coefficient.getLong("coefficienttab.id")).add(coefficient);
        }
        return result;
    }

    /**
     * 按id查询系数表（数据状态、使用状态）
     */
    public static DynamicObjectCollection queryCoefTabByIds(Set<Long> tabIds) {
        // Returns one row with id, status and enable per table that exists; ids with no table
        // simply give no row.
        return new SWCDataServiceHelper("hcdm_coefficienttab").queryOriginalCollection("id,status,enable",
                new QFilter[] {new QFilter("id", "in", tabIds)});
    }
}
