/*
 * Rejects new rows that reference a pre-adjustment job relation whose end date is set but does not
 * fall on the timeline's maximum effective end date. Each failing row gets a fatal error.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hrmp.hrpi.business.infrastructure.utils.DateUtil;

public final class BeforeAdjEmpJobRelEndDateValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // Read once before the loop, so every row is compared against the same maximum date.
        Date timelineMaxDate = TimeLineServiceUtil.getMaxEffEndDate();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObject beforeAdjEmpJobRelDy = dataEntity.getDynamicObject("beforeadjempjobrel");
            // Only rows not loaded from the database and with a pre-adjustment relation are
            // checked. Stored rows and rows with an empty reference always pass.
            if (!dataEntity.getDataEntityState().getFromDatabase()
                    && null != beforeAdjEmpJobRelDy) {
                Date beforeAdjEmpJobRelEndDate = beforeAdjEmpJobRelDy.getDate("enddate");
                // A null end date passes. The comparison is by calendar day, so two values on the
                // same day but at different times count as equal.
                if (null != beforeAdjEmpJobRelEndDate
                        && !DateUtil.isSameDay(beforeAdjEmpJobRelEndDate, timelineMaxDate)) {
                    this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("调整后的职级职等与调整前的职级职等日期存在交叉。", "BeforeAdjEmpJobRelEndDateValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
                }
            }
        }
    }
}
