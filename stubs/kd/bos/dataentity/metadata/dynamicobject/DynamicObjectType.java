/*
 * Stand-in for the host platform (not the real one): an entity type, named by its entity number.
 * It declares a property when metadata names it or when a value is set under it.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {

    private final String name;

    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    public void declare(String propertyName) {
        properties.computeIfAbsent(propertyName, key -> new DynamicProperty(key, this));
    }
}
