/*
 * Stand-in for the host platform (not the real one): the type of a main entity, with its fields
 * and its entries.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    private final Map<String, EntryType> entryTypes = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return getProperties();
    }

    public Map<String, EntryType> getEntryTypes() {
        return entryTypes;
    }

    /** The field of the entity, or else of one of its entries, with the key; null when none. */
    public IDataEntityProperty findProperty(String key) {
        IDataEntityProperty property = getProperties().get(key);
        for (EntryType entryType : entryTypes.values()) {
            property = property == null ? entryType.getProperties().get(key) : property;
        }
        return property;
    }
}
