/*
 * Stand-in for the host platform (not the real one): a field of an entity that the must-input check
 * handles. A value counts as not entered when it is null or its text is blank; the stand-in's fields
 * carry no validators of their own.
 */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.ValueComparator;

public class FieldProp extends DynamicProperty implements IValidatorHanlder {

    public FieldProp(String name, DynamicObjectType parent, LocaleString displayName) {
        super(name, parent);
        setDisplayName(displayName);
    }

    @Override
    public List<AbstractValidator> getValidators() {
        return List.of();
    }

    @Override
    public ValueComparator getValueComparator() {
        return value -> value == null || StringUtils.isBlank(value.toString());
    }
}
