/*
 * Stand-in for the host platform (not the real one): a map that takes null keys and values. The
 * stand-in runs one operation at a time, so it needs no locking.
 */
package kd.hr.hbp.common.util.concurrent;

import java.util.HashMap;

public class NullableConcurrentHashMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public NullableConcurrentHashMap(int initialCapacity) {
        super(initialCapacity);
    }
}
