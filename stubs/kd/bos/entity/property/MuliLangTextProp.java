/*
 * Stand-in for the host platform (not the real one): a multilingual text field: its value is a text by language.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MuliLangTextProp extends FieldProp {

    public MuliLangTextProp(String name, DynamicObjectType parent, LocaleString displayName) {
        super(name, parent, displayName);
    }
}
