/*
 * Stand-in for the host platform's database (not the real one): tables of rows by entity number
 * and id, held in memory. An operation's writes stay pending until its outermost call commits;
 * reads inside it see them, reads inside an independent transaction see only what was committed.
 * Reads hand out copies of the stored rows, marked as loaded from the database.
 */
package kd.bos.db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static Map<String, Map<Long, DynamicObject>> committed = new LinkedHashMap<>();

    private static Map<String, Map<Long, DynamicObject>> pending;

    private static int depth;

    private static int independent;

    private static final Set<String> CHANGED = new LinkedHashSet<>();

    private DataStore() {
    }

    /** Empties the store; the runner does so before each case. */
    public static void reset() {
        committed = new LinkedHashMap<>();
        pending = null;
        depth = 0;
        independent = 0;
        CHANGED.clear();
    }

    public static void begin() {
        if (depth++ == 0) {
            pending = copyTables(committed);
        }
    }

    public static boolean isNested() {
        return depth > 1;
    }

    public static void commit() {
        if (--depth == 0) {
            committed = pending;
            pending = null;
        }
    }

    public static void rollback() {
        if (--depth == 0) {
            pending = null;
        }
    }

    public static void beginIndependent() {
        independent++;
    }

    public static void endIndependent() {
        independent--;
    }

    public static Set<String> changedTables() {
        return CHANGED;
    }

    /** Copies of the rows of the entity that meet all filters, sorted by orderBy when it is given. */
    public static List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : read().getOrDefault(entity, Map.of()).values()) {
            if (meets(row, filters)) {
                rows.add(loaded(row));
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(order(orderBy));
        }
        return rows;
    }

    public static List<DynamicObject> load(String entity, Collection<?> ids) {
        List<DynamicObject> rows = new ArrayList<>();
        Map<Long, DynamicObject> table = read().getOrDefault(entity, Map.of());
        for (Object id : ids) {
            DynamicObject row = id == null ? null : table.get(Long.valueOf(id.toString()));
            if (row != null) {
                rows.add(loaded(row));
            }
        }
        return rows;
    }

    /** Stores a copy of the row (and ids for it and its entry rows where they have none). */
    public static Object save(DynamicObject row) {
        assignIds(row);
        String entity = row.getDataEntityType().getName();
        for (Map<String, Map<Long, DynamicObject>> tables : writeTargets()) {
            tables.computeIfAbsent(entity, key -> new LinkedHashMap<>()).put(row.getLong("id"), copy(row));
        }
        row.getDataEntityState().setFromDatabase(true);
        CHANGED.add(entity);
        return row.getPkValue();
    }

    public static void delete(String entity, Collection<?> ids) {
        for (Map<String, Map<Long, DynamicObject>> tables : writeTargets()) {
            Map<Long, DynamicObject> table = tables.getOrDefault(entity, new LinkedHashMap<>());
            ids.forEach(id -> table.remove(Long.valueOf(id.toString())));
        }
        CHANGED.add(entity);
    }

    private static boolean meets(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static Set<String> tableNames() {
        return read().keySet();
    }

    /** The rows as committed, for the runner's output. */
    public static Collection<DynamicObject> committedRows(String entity) {
        return committed.getOrDefault(entity, Map.of()).values();
    }

    /** A deep copy of the row: nested references and entry rows are copied too. */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        for (String key : source.getDataEntityType().getProperties().keySet()) {
            Object value = source.get(key);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(key);
                ((DynamicObjectCollection) value).forEach(entry -> rows.add(copy(entry)));
            } else if (value instanceof DynamicObject) {
                target.set(key, copy((DynamicObject) value));
            } else if (value != null) {
                target.set(key, value instanceof Date ? new Date(((Date) value).getTime()) : value);
            }
        }
        target.getDataEntityState().setFromDatabase(source.getDataEntityState().getFromDatabase());
        return target;
    }

    private static Map<String, Map<Long, DynamicObject>> read() {
        return pending == null || independent > 0 ? committed : pending;
    }

    private static List<Map<String, Map<Long, DynamicObject>>> writeTargets() {
        List<Map<String, Map<Long, DynamicObject>>> targets = new ArrayList<>();
        if (pending == null || independent > 0) {
            targets.add(committed);
        }
        if (pending != null) {
            targets.add(pending);
        }
        return targets;
    }

    private static DynamicObject loaded(DynamicObject row) {
        DynamicObject copy = copy(row);
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }

    /** Gives the row and its entry rows new ids where they have none. */
    public static void assignIds(DynamicObject row) {
        if (row.getLong("id") == 0) {
            row.set("id", ID.genLongId());
        }
        for (String key : row.getDataEntityType().getProperties().keySet()) {
            Object value = row.get(key);
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::assignIds);
            }
        }
    }

    private static Map<String, Map<Long, DynamicObject>> copyTables(Map<String, Map<Long, DynamicObject>> tables) {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> {
            Map<Long, DynamicObject> table = new LinkedHashMap<>();
            rows.forEach((id, row) -> table.put(id, copy(row)));
            copy.put(entity, table);
        });
        return copy;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> comparator = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> byField = (a, b) -> {
                Object x = comparable(a.get(words[0]));
                Object y = comparable(b.get(words[0]));
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return ((Comparable) x).compareTo(y);
            };
            comparator = comparator.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
        }
        return comparator;
    }

    private static Object comparable(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value instanceof Number && !(value instanceof BigDecimal) ? new BigDecimal(value.toString()) : value;
    }

    /** The entity type a row of the entity is made with. */
    public static DynamicObject newRow(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }
}
