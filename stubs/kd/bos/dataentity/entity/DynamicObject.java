/*
 * Stand-in for the platform's DynamicObject: one record (or entry row) of an entity, held as a field map.
 * Keys may be dotted paths that walk into nested references; a null on the way gives null / 0 / false.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one record as an ordered map of field values, named by a plain entity-name string rather
 * than a typed entity. A dotted key walks through nested DynamicObject values, and a reference
 * held as a bare Number answers only its "id", so get("person.id") on a stored Long 5 gives 5. The
 * typed getters turn a nested object into its id, a Boolean into 1 or 0, and blank text into 0 or
 * null. copy clones nested objects, entry rows and dates.
 */
public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();
    private Object parent;

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String key) {
        int dot = key.indexOf('.');
        if (dot < 0) {
            return values.get(key);
        }
        Object head = values.get(key.substring(0, dot));
        String rest = key.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        // a reference held as a plain id
        return head instanceof Number && "id".equals(rest) ? head : null;
    }

    public void set(String key, Object value) {
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(key, value);
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public String getString(String key) {
        Object value = get(key);
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0L;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String key) {
        Object value = get(key);
        return value instanceof Date ? (Date) value : null;
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = get(key);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return value.toString().trim().isEmpty() ? null : new BigDecimal(value.toString().trim());
    }

    public DynamicObject getDynamicObject(String key) {
        Object value = get(key);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        int dot = key.lastIndexOf('.');
        if (dot > 0) {
            DynamicObject owner = getDynamicObject(key.substring(0, dot));
            return owner == null ? null : owner.getDynamicObjectCollection(key.substring(dot + 1));
        }
        Object value = values.get(key);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        // A missing key, or a plain List, is replaced by a new collection stored under the key, so
        // later calls return these same rows, each with this object as parent.
        DynamicObjectCollection rows = new DynamicObjectCollection();
        if (value instanceof List) {
            for (Object row : (List<?>) value) {
                rows.add((DynamicObject) row);
            }
        }
        set(key, rows);
        return rows;
    }

    public Object getParent() {
        return parent;
    }

    void setParent(Object parent) {
        this.parent = parent;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /** A deep copy: nested references and entry rows are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            copy.set(entry.getKey(), copyValue(entry.getValue()));
        }
        copy.dataEntityState.setFromDatabase(dataEntityState.getFromDatabase());
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                rows.add(row.copy());
            }
            return rows;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof List) {
            return new ArrayList<>((List<?>) value);
        }
        return value;
    }

    @Override
    public String toString() {
        return entityName + values;
    }

    /** Whether the object was read from the store. */
    public static class DataEntityState {

        private boolean fromDatabase;

        public boolean getFromDatabase() {
            return fromDatabase;
        }

        public void setFromDatabase(boolean fromDatabase) {
            this.fromDatabase = fromDatabase;
        }
    }
}
