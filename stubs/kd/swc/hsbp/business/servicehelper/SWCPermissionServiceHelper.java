/*
 * Stand-in for the platform's permission service. The stand-in user holds every permission except those listed
 * in the store: perm_denied {appid, entitynumber, permitem}, perm_adminorg {entitynumber, adminorg} (the admin orgs
 * the user may see; none listed: no restriction) and perm_datarule {entitynumber, property, ids}.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import runner.Store;

public final class SWCPermissionServiceHelper {

    private SWCPermissionServiceHelper() {
    }

    public static boolean hasPerm(String appId, String entityNumber, String permItemId) {
        QFilter denied = new QFilter("appid", "=", appId).and("entitynumber", "=", entityNumber)
            .and("permitem", "=", permItemId);
        return Store.query("perm_denied", denied).isEmpty();
    }

    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber, String permItemId,
        String propPath) {
        Set<Long> adminOrgIds = new HashSet<>();
        for (DynamicObject row : Store.query("perm_adminorg", new QFilter("entitynumber", "=", entityNumber))) {
            adminOrgIds.add(row.getLong("adminorg"));
        }
        return adminOrgIds;
    }

    public static QFilter getDataRuleForBdProp(String appId, String entityNumber, String propKey) {
        List<DynamicObject> rules = Store.query("perm_datarule",
            new QFilter("entitynumber", "=", entityNumber).and("property", "=", propKey));
        return rules.isEmpty() ? null : new QFilter("id", "in", rules.get(0).get("ids"));
    }
}
