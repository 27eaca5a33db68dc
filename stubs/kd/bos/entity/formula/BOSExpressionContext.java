/*
 * Stand-in for the host platform (not the real one): what an expression's variables resolve to,
 * the fields of the row: a field the row's type declares gives its value as stored.
 */
package kd.bos.entity.formula;

public class BOSExpressionContext {

    private final RowDataModel rowDataModel;

    public BOSExpressionContext(RowDataModel rowDataModel) {
        this.rowDataModel = rowDataModel;
    }

    public Boolean tryGetValue(String key, OutValue<Object> value) {
        if (!rowDataModel.rowDataEntity.containsProperty(key)) {
            return false;
        }
        value.set(rowDataModel.rowDataEntity.get(key));
        return true;
    }
}
