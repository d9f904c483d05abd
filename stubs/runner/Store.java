/*
 * Stand-in for the platform's database: one in-memory store, entity name → records. Reads return copies and saves
 * store copies. Saving gives a new id to a record whose id is 0 and to each entry row whose id is 0; a new record of
 * an entity whose metadata has a boid field, saved with boid 0, is a main row and gets its new id as boid.
 */
package runner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final List<DynamicObject> WRITTEN = new ArrayList<>();

    private Store() {
    }

    /** Empties the store and restarts the id sequence. */
    public static synchronized void reset() {
        TABLES.clear();
        WRITTEN.clear();
        DB.resetIds();
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            if (matches(record, filters)) {
                found.add(read(record));
            }
        }
        return found;
    }

    public static synchronized DynamicObject load(String entity, Object id) {
        DynamicObject record = table(entity).get(Long.valueOf(String.valueOf(id)));
        return record == null ? null : read(record);
    }

    public static synchronized boolean exists(String entity, long id) {
        return table(entity).containsKey(id);
    }

    /** Saves the object under the given entity name; ids it gets are written onto the object too. */
    public static synchronized void save(String entity, DynamicObject object) {
        boolean mainRow = object.getLong("id") == 0L && object.getLong("boid") == 0L;
        assignIds(object);
        MainEntityType entityType = mainRow ? EntityMetadataCache.getDataEntityType(entity) : null;
        if (entityType != null && entityType.getProperty("boid") != null) {
            object.set("boid", object.getLong("id"));
        }
        DynamicObject stored = object.copy();
        table(entity).put(object.getLong("id"), stored);
        WRITTEN.add(stored);
        object.getDataEntityState().setFromDatabase(true);
    }

    /** The records saved since the last reset or {@link #clearWritten()}, as stored. */
    public static synchronized List<DynamicObject> written() {
        return new ArrayList<>(WRITTEN);
    }

    public static synchronized void clearWritten() {
        WRITTEN.clear();
    }

    private static boolean matches(DynamicObject record, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static DynamicObject read(DynamicObject record) {
        DynamicObject copy = record.copy();
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }

    private static void assignIds(DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", DB.genLongIds(object.getEntityName(), 1)[0]);
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    assignIds(row);
                }
            }
        }
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }
}
