/*
 * Stand-in for the host platform (not the real one): how a bill type controls one field; here only
 * whether it must be entered. Fields are named by their key alone.
 */
package kd.bos.entity;

public class DifferentialControlInfo {

    private final String fieldKey;

    private final Boolean mustInput;

    public DifferentialControlInfo(String fieldKey, Boolean mustInput) {
        this.fieldKey = fieldKey;
        this.mustInput = mustInput;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    /** The key qualified by its entity; the stand-in names fields by their key, so there is none. */
    public String getEntityFieldKey() {
        return null;
    }

    public Boolean isMustInput() {
        return mustInput;
    }
}
