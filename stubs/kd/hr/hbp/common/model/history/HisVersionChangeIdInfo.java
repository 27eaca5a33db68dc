/*
 * Stand-in for the host platform (not the real one): the ids of the versions a history-model save
 * added, covered and updated, as the history service hands them to the operation (JSON option).
 */
package kd.hr.hbp.common.model.history;

import java.util.List;

public class HisVersionChangeIdInfo {

    private List<Long> addVersionIds;

    private List<Long> coverVersionIds;

    private List<Long> updateVersionIds;

    public List<Long> getAddVersionIds() {
        return addVersionIds;
    }

    public void setAddVersionIds(List<Long> addVersionIds) {
        this.addVersionIds = addVersionIds;
    }

    public List<Long> getCoverVersionIds() {
        return coverVersionIds;
    }

    public void setCoverVersionIds(List<Long> coverVersionIds) {
        this.coverVersionIds = coverVersionIds;
    }

    public List<Long> getUpdateVersionIds() {
        return updateVersionIds;
    }

    public void setUpdateVersionIds(List<Long> updateVersionIds) {
        this.updateVersionIds = updateVersionIds;
    }
}
