package kd.hrmp.hrpi.business.infrastructure.utils;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * description：员工批量操作上下文
 */
public final class EmployeeBatchOperationContextUtil {

    private EmployeeBatchOperationContextUtil() {
    }

    /**
     * 同批操作中关联实体的数据；本工程的操作不开启员工批量操作上下文，故没有关联数据，返回 null
     *
     * @param entityNumber 实体编码
     * @return 关联数据，无则为 null
     */
    public static DynamicObjectCollection getRelatedDataEntities(String entityNumber) {
        return null;
    }
}
