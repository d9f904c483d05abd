/*
 * Stand-in for the platform's HR data service of one entity, on the in-memory store.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import runner.Store;

/**
 * Loading drops pks with no record, so the array can be shorter than pks.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            Store.save(entityName, dataEntity);
        }
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> found = new ArrayList<>(pks.length);
        for (Object pk : pks) {
            DynamicObject record = Store.load(entityName, pk);
            if (record != null) {
                found.add(record);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }
}
