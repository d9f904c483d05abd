/*
 * Stand-in for the platform's history basedata helper: the header field names of an entity, from its metadata.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;

public final class SWCHisBaseDataHelper {

    private SWCHisBaseDataHelper() {
    }

    public static String getSelectProperties(String entityNumber) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entityNumber).getProperties()) {
            if (!(property instanceof EntryProp)) {
                names.add(property.getName());
            }
        }
        return String.join(",", names);
    }
}
