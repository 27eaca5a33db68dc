/*
 * Rejects termination records already stored in the database when their departure date falls
 * before the entry date of the linked employment stage. The error message shows both dates,
 * formatted by HRDateTimeUtils.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.layering;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public final class TerminationInfoDepartDateLaterThanEntryDateValidator extends AbstractLayeringValidator {

    @Override
    public Set<String> preparePropertys() {
        // Adds the departure date and the employment stage reference to the parent's field set, so
        // that validate can read both departdate and empstage.entrydate.
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("empstage");
        fieldKeySet.add("departdate");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // only records already stored in the database are checked
            if (!dataEntity.getDataEntityState().getFromDatabase()) {
                continue;
            }
            Date departDate = dataEntity.getDate("departdate");
            Date entryDate = dataEntity.getDate("empstage.entrydate");
            // Date.before compares exact instants and is strict, so equal values pass and time of
            // day counts. A record with either date missing is not checked. Example: departure on
            // day 5 and entry on day 10 gives an error.
            if (entryDate != null && departDate != null && departDate.before(entryDate)) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("离职日期“%1$s”应晚于等于本次雇佣的入职日期“%2$s”。", "TerminationInfoDepartDateLaterThanEntryDateValidator_0", "hrmp-hrpi-opplugin", HRDateTimeUtils.formatDate(departDate), HRDateTimeUtils.formatDate(entryDate)));
            }
        }
    }

}
