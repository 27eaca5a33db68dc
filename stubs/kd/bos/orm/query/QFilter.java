/*
 * Stand-in for the host platform (not the real one): a query condition on one property, with the
 * conditions joined to it by and/or, evaluated in the order they were joined. A bare reference
 * name compares the reference's id; booleans match true/"1" and false/"0"; numbers compare by value.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String compareType;

    private final Object value;

    private final List<QFilter> joined = new ArrayList<>();

    private final List<Boolean> joinedByAnd = new ArrayList<>();

    public QFilter(String property, String compareType, Object value) {
        this.property = property;
        this.compareType = compareType.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        joined.add(other);
        joinedByAnd.add(Boolean.TRUE);
        return this;
    }

    public QFilter or(QFilter other) {
        joined.add(other);
        joinedByAnd.add(Boolean.FALSE);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the row meets this condition and the ones joined to it. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (int i = 0; i < joined.size(); i++) {
            result = joinedByAnd.get(i) ? result && joined.get(i).test(row) : result || joined.get(i).test(row);
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        Object actual = normalize(row.get(property));
        switch (compareType) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> same(actual, v));
            case ">=":
                return compare(actual, value) >= 0;
            case "<=":
                return compare(actual, value) <= 0;
            // Compare types other than the six above, such as >, < or like, throw in this stub,
            // while the platform's QFilter accepts them.
            default:
                throw new UnsupportedOperationException("compare type " + compareType);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return List.of((Object[]) value);
        }
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number && !(value instanceof BigDecimal)) {
            return new BigDecimal(value.toString());
        }
        return value;
    }

    private static boolean same(Object actual, Object expected) {
        Object other = normalize(expected);
        if (actual == null || other == null) {
            return actual == null && other == null;
        }
        if (actual instanceof Boolean || other instanceof Boolean) {
            return asBoolean(actual) == asBoolean(other);
        }
        if (actual instanceof BigDecimal || other instanceof BigDecimal) {
            BigDecimal a = asNumber(actual);
            BigDecimal b = asNumber(other);
            return a != null && b != null && a.compareTo(b) == 0;
        }
        if (actual instanceof Date && other instanceof Date) {
            return ((Date) actual).getTime() == ((Date) other).getTime();
        }
        return actual.toString().equals(other.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object actual, Object expected) {
        Object other = normalize(expected);
        if (actual == null || other == null) {
            return actual == null ? (other == null ? 0 : -1) : 1;
        }
        if (actual instanceof BigDecimal || other instanceof BigDecimal) {
            return asNumber(actual).compareTo(asNumber(other));
        }
        return ((Comparable) actual).compareTo(other);
    }

    private static boolean asBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).signum() != 0;
        }
        return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    private static BigDecimal asNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
