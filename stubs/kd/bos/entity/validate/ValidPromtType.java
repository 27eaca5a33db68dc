/*
 * Stand-in for the host platform (not the real one): the kinds of prompt on a form field.
 */
package kd.bos.entity.validate;

public enum ValidPromtType {
    NOT_NULL;

    public int getType() {
        return ordinal();
    }
}
