/*
 * Stand-in for the host platform (not the real one): the differential control of a bill's fields
 * by bill type id, as its metadata declares it. The stand-in declares one setting for PC and mobile
 * forms alike.
 */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.DifferentialControlInfo;
import kd.bos.entity.EntityMetadataCache;

public final class BillTypeDifferentialHelper {

    private BillTypeDifferentialHelper() {
    }

    public static Map<Object, List<DifferentialControlInfo>> getRuntimeDiffControlInfosFromCache(String entityNumber, boolean isMob) {
        return ((BillEntityType) EntityMetadataCache.getDataEntityType(entityNumber)).getDiffControlInfos();
    }
}
