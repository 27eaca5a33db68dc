package kd.hrmp.hrpi.business.infrastructure.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * description：员工批量操作上下文：同一批操作中各实体（按实体编码）的数据，由员工批量操作在本线程登记；
 * 不在批量操作中时没有关联数据
 */
public final class EmployeeBatchOperationContextUtil {

    private static final ThreadLocal<Map<String, DynamicObjectCollection>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

    private EmployeeBatchOperationContextUtil() {
    }

    /**
     * 同批操作中该实体的数据，没有时为 null
     */
    public static DynamicObjectCollection getRelatedDataEntities(String entityNumber) {
        return CONTEXT.get().get(entityNumber);
    }
}
