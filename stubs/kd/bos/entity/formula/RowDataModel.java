/*
 * Stand-in for the host platform (not the real one): the row an expression is evaluated on.
 */
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;

public class RowDataModel {

    final DynamicObject rowDataEntity;

    public RowDataModel(DynamicObject rowDataEntity) {
        this.rowDataEntity = rowDataEntity;
    }
}
