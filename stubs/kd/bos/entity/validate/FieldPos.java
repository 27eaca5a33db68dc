/*
 * Stand-in for the host platform (not the real one): where on a form a validation prompt goes, a
 * field of the header or of an entry row, with its tip and the full message.
 */
package kd.bos.entity.validate;

public class FieldPos {

    private final String entryKey;

    private final int rowIndex;

    private final String fieldKey;

    private final String tips;

    private String fullMsg;

    public FieldPos(String entryKey, int rowIndex, String fieldKey, String tips, int promptType, String validatorId) {
        this.entryKey = entryKey;
        this.rowIndex = rowIndex;
        this.fieldKey = fieldKey;
        this.tips = tips;
    }

    public FieldPos(String fieldKey, String message, int promptType, String validatorId) {
        this(null, -1, fieldKey, message, promptType, validatorId);
    }

    public void setFullMsg(String fullMsg) {
        this.fullMsg = fullMsg;
    }
}
