/*
 * Stand-in for the host platform (not the real one): an independent transaction; while it is open
 * the store is read as committed, and its writes are committed at once.
 */
package kd.bos.db.tx;

import kd.bos.db.DataStore;

public class TXHandle implements AutoCloseable {

    private boolean open = true;

    TXHandle() {
        DataStore.beginIndependent();
    }

    public void commit() {
        // writes of an independent transaction are committed as they are made
    }

    public void markRollback() {
        // nothing is written inside the independent transactions that use it
    }

    @Override
    public void close() {
        if (open) {
            open = false;
            DataStore.endIndependent();
        }
    }
}
