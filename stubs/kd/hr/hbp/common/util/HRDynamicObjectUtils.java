/*
 * Stand-in for the host platform (not the real one): copies the property values of one data row
 * into another.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        source.getDataEntityType().getProperties().keySet().forEach(key -> target.set(key, source.get(key)));
    }
}
