/*
 * Stand-in for the host platform (not the real one): a base data field: its value is a reference to a base data row.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BasedataProp extends FieldProp {

    public BasedataProp(String name, DynamicObjectType parent, LocaleString displayName) {
        super(name, parent, displayName);
    }
}
