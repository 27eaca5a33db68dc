/*
 * Stand-in for the host platform (not the real one): a field referring to another bill; no case declares one.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public abstract class RefBillProp implements IDataEntityProperty {
}
