/*
 * Stand-in for the host platform (not the real one): the host's default check on deleting base
 * data. A row is in use, and may not be deleted, when a stored row of another entity refers to it:
 * a reference with the row's id whose type is the entity (or the entity number's last part, as
 * reference fields are named).
 */
package kd.bos.service.operation.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class BaseDataDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        String shortName = entityKey.substring(entityKey.lastIndexOf('_') + 1);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Object id = dataEntity.getDataEntity().getPkValue();
            for (String entity : DataStore.tableNames()) {
                if (!entity.equals(entityKey) && DataStore.query(entity, null, null).stream().anyMatch(row -> refersTo(row, id, shortName))) {
                    addErrorMessage(dataEntity, "数据已被“" + entity + "”引用，不能删除。");
                    break;
                }
            }
        }
    }

    private boolean refersTo(DynamicObject row, Object id, String shortName) {
        for (String key : row.getDataEntityType().getProperties().keySet()) {
            DynamicObject ref = row.getDynamicObject(key);
            String typeName = ref == null ? null : ref.getDataEntityType().getName();
            if (ref != null && (entityKey.equals(typeName) || shortName.equals(typeName)) && String.valueOf(id).equals(String.valueOf(ref.getPkValue()))) {
                return true;
            }
        }
        return false;
    }
}
