/*
 * Stand-in for the platform's entry field: a collection of rows of its own entity type.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;

public class EntryProp extends DynamicProperty {

    private EntityType itemType;

    public EntityType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    public void setDynamicCollectionItemPropertyType(EntityType itemType) {
        this.itemType = itemType;
    }
}
