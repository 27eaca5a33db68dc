/*
 * Stand-in for the host platform (not the real one): tells whether a field value counts as not
 * entered.
 */
package kd.bos.entity.validate;

public interface ValueComparator {

    boolean compareValue(Object value);
}
