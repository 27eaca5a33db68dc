/*
 * Reads the id of a referenced base-data record through the "key.id" property path rather than
 * through the referenced object itself.
 */
package kd.hrmp.hrpi.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * description：动态对象工具
 */
public final class HRPIDynamicObjectUtil {

    private HRPIDynamicObjectUtil() {
    }

    /**
     * 基础资料字段引用的数据ID，未填写时为 0
     */
    public static long getBasicDataValue(DynamicObject dataEntity, String key) {
        return dataEntity.getLong(key + ".id");
    }
}
