/*
 * Stand-in for the host platform (not the real one): one entity type per entity number, made on
 * first use.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public final class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, MainEntityType::new);
    }

    /** Takes the type the case's metadata declares for its entity number. */
    public static void put(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /** Forgets every type; the runner starts each case with none. */
    public static void clear() {
        TYPES.clear();
    }
}
