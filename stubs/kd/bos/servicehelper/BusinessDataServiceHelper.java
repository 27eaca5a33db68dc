/*
 * Stand-in for the host platform (not the real one): loads rows of the in-memory store by id.
 */
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DataStore;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject[] load(Object[] pkIds, DynamicObjectType type) {
        return DataStore.load(type.getName(), Arrays.asList(pkIds)).toArray(new DynamicObject[0]);
    }
}
