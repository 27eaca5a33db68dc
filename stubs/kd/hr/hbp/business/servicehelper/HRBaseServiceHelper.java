/*
 * Stand-in for the host platform (not the real one): reads and writes the rows of one entity in
 * the in-memory store. The select lists are not applied: rows come back whole, with their id.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return DataStore.newRow(entityName);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return query(selectFields, filters, orderBy);
    }

    public DynamicObject[] load(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    /** The first row that meets the filters, or null when none does. */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters, null);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pkIds) {
        return DataStore.load(entityName, Arrays.asList(pkIds)).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters, null);
    }

    public DynamicObject loadOne(Object pk) {
        List<DynamicObject> rows = DataStore.load(entityName, Arrays.asList(pk));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Object[] save(DynamicObject[] rows) {
        return Arrays.stream(rows).map(DataStore::save).toArray();
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.delete(entityName, Arrays.stream(query(null, filters, null)).map(DynamicObject::getPkValue).toList());
    }
}
