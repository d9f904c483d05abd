/*
 * Stand-in for the platform's basedata configuration: whether an entity needs auditing, read from the
 * hbp_basedataconfig records of the store {entitynumber, audit}; no record means no audit.
 */
package kd.hr.hbp.business.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import runner.Store;

public final class HRBaseDataConfigUtil {

    private HRBaseDataConfigUtil() {
    }

    public static boolean getAudit(String entityNumber) {
        List<DynamicObject> configs = Store.query("hbp_basedataconfig", new QFilter("entitynumber", "=", entityNumber));
        return !configs.isEmpty() && configs.get(0).getBoolean("audit");
    }
}
