/*
 * Stand-in for the platform's form entity type: the header type, knowing every entity type of the form by name, and
 * the field values each operation's status conversion sets (operation key → field → value).
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainEntityType extends EntityType {

    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> operations = new LinkedHashMap<>();

    public MainEntityType(String name, String displayName) {
        super(name, displayName);
        allEntities.put(name, this);
    }

    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    public Map<String, Map<String, Object>> getOperations() {
        return operations;
    }
}
