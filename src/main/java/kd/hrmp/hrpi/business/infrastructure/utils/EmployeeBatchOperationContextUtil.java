/*
 * Keeps, per thread, the rows of each entity in a batch employee operation, so that code running
 * later on that thread can read the rows of related entities. begin wraps each entity's rows in a
 * collection typed by that entity's metadata and replaces any earlier context. end removes the
 * context. getRelatedDataEntities returns null both outside begin/end and for an entity that was
 * not registered. begin and end must be paired on the same thread, or a reused thread still sees
 * the previous batch.
 */
package kd.hrmp.hrpi.business.infrastructure.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;

/**
 * description：员工批量操作上下文：同一批操作中各实体（按实体编码）的数据，由员工批量保存在本线程登记，
 * 保存结束后清除
 */
public final class EmployeeBatchOperationContextUtil {

    private static final ThreadLocal<Map<String, DynamicObjectCollection>> CONTEXT = new ThreadLocal<>();

    private EmployeeBatchOperationContextUtil() {
    }

    /**
     * 登记同批操作的数据
     *
     * @param entityRows 实体编码 → 该实体的数据
     */
    public static void begin(Map<String, List<DynamicObject>> entityRows) {
        Map<String, DynamicObjectCollection> context = new HashMap<>(entityRows.size());
        entityRows.forEach((entityNumber, rows) -> {
            // Metadata is looked up by the map key, so each key must be a known entity number.
            DynamicObjectCollection collection = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityNumber));
            collection.addAll(rows);
            context.put(entityNumber, collection);
        });
        // A second begin without end replaces the first batch's map.
        CONTEXT.set(context);
    }

    /**
     * 清除同批操作的数据
     */
    public static void end() {
        CONTEXT.remove();
    }

    /**
     * 同批操作中关联实体的数据
     *
     * @param entityNumber 实体编码
     * @return 关联数据，不在批量操作中或同批没有该实体时为 null
     */
    public static DynamicObjectCollection getRelatedDataEntities(String entityNumber) {
        Map<String, DynamicObjectCollection> context = CONTEXT.get();
        return context == null ? null : context.get(entityNumber);
    }
}
