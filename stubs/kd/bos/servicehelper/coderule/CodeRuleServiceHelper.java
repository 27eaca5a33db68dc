/*
 * Stand-in for the host platform (not the real one): its numbering (code rule) service belongs to
 * another system; this plain stand-in lets the code run by giving each requested number a new
 * value of a counter kept per entity.
 */
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public final class CodeRuleServiceHelper {

    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    private CodeRuleServiceHelper() {
    }

    /** Starts every counter again; the runner does so before each case. */
    public static void reset() {
        COUNTERS.clear();
    }

    public static String[] getBatchNumber(String entityNumber, DynamicObject dataObj, String orgId, int count) {
        AtomicLong counter = COUNTERS.computeIfAbsent(entityNumber, key -> new AtomicLong());
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = String.valueOf(counter.incrementAndGet());
        }
        return numbers;
    }
}
