/*
 * Stand-in for the host platform (not the real one): transactions of the in-memory store.
 */
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    /** A new, independent transaction: it reads what was committed before the current one. */
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
