/*
 * Stand-in for the platform's entity type (a form's header or one of its entries), as read from a metadata file.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Holds a name, a display name and properties; getProperty returns null unless the match is a
 * DynamicProperty.
 */
public class EntityType {

    private final String name;
    private final LocaleString displayName;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public EntityType(String name, String displayName) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        IDataEntityProperty property = properties.get(name);
        return property instanceof DynamicProperty ? (DynamicProperty) property : null;
    }
}
