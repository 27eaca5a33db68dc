/*
 * Stand-in for the host platform (not the real one): new ids, counted up from a value above the
 * int range, as the host's ids are.
 */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public final class ID {

    private static final long FIRST = 3_000_000_000_001L;

    private static final AtomicLong NEXT = new AtomicLong(FIRST);

    private ID() {
    }

    public static long genLongId() {
        return NEXT.getAndIncrement();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }

    /** Starts the count again; the runner does so for each case. */
    public static void reset() {
        NEXT.set(FIRST);
    }
}
