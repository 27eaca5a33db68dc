/*
 * Stand-in for the host platform (not the real one): the property of a sub-entry; no case declares one.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class SubEntryProp implements IDataEntityProperty {
}
