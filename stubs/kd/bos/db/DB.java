/*
 * Stand-in for the platform's database access: only the id sequence, which counts up from a fixed start.
 */
package kd.bos.db;

public final class DB {

    private static final long FIRST_ID = 1000001L;
    private static long nextId = FIRST_ID;

    private DB() {
    }

    public static synchronized long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = nextId++;
        }
        return ids;
    }

    /** Restarts the sequence (the store is reset between runs and tests). */
    public static synchronized void resetIds() {
        nextId = FIRST_ID;
    }
}
