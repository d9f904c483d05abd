/*
 * Stand-in for the platform's save service: saves each object under its own entity name in the in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import runner.Store;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            Store.save(dataEntity.getEntityName(), dataEntity);
        }
    }
}
