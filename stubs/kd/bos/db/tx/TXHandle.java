/*
 * Stand-in for the platform's transaction handle: closing it does nothing (the store has no transactions).
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
    }
}
