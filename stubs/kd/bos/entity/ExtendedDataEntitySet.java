/*
 * Stand-in for the host platform (not the real one): the rows of an operation by entity key: the
 * main rows under the entity's own key, and the rows of their entries under the entry's key, each
 * with the index of its main row and its index in the entry.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ExtendedDataEntitySet {

    private final String entityKey;

    private final ExtendedDataEntity[] dataEntities;

    public ExtendedDataEntitySet(String entityKey, ExtendedDataEntity[] dataEntities) {
        this.entityKey = entityKey;
        this.dataEntities = dataEntities;
    }

    public ExtendedDataEntity[] FindByEntityKey(String key) {
        if (key.equals(entityKey)) {
            return dataEntities;
        }
        List<ExtendedDataEntity> rows = new ArrayList<>();
        for (ExtendedDataEntity head : dataEntities) {
            if (head.getValue(key) instanceof DynamicObjectCollection) {
                DynamicObjectCollection entry = (DynamicObjectCollection) head.getValue(key);
                for (int i = 0; i < entry.size(); i++) {
                    rows.add(new ExtendedDataEntity(entry.get(i), head.getDataEntityIndex(), i));
                }
            }
        }
        return rows.toArray(new ExtendedDataEntity[0]);
    }
}
