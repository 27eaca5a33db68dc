/*
 * Stand-in for the host platform (not the real one): a map that, unlike ConcurrentHashMap, keeps
 * keys mapped to null (containsKey true, get null, forEach passes the null). The runner works on
 * one thread, so it is a plain hash map.
 */
package kd.hr.hbp.common.util.concurrent;

import java.util.HashMap;

public class NullableConcurrentHashMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 1L;

    public NullableConcurrentHashMap(int initialCapacity) {
        super(initialCapacity);
    }
}
