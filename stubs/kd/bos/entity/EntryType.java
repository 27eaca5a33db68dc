/*
 * Stand-in for the host platform (not the real one): the type of an entry (the rows a bill holds
 * under one key), with its display name.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {

    private final LocaleString displayName;

    public EntryType(String name, LocaleString displayName) {
        super(name);
        this.displayName = displayName;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}
