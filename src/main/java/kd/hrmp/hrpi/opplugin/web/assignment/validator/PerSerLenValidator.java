/*
 * Checks each record's service-length adjustments against the dates they adjust, and adds an error
 * for each rule that fails. Each of the three adjustment fields is skipped when null. Otherwise
 * its base date and the current time are passed to calcYearsDiffNew, and the adjustment plus that
 * result must not be negative. A nonzero adjustment with no base date is rejected before any of
 * this.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.sdk.hr.hrpi.business.internal.support.HRPerSerLenSupport;

public final class PerSerLenValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity: this.dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            BigDecimal adjustcomtime = dy.getBigDecimal("adjustcomtime");
            if (adjustcomtime != null) {
                Date firstjoincomdate = dy.getDate("firstjoincomdate");
                // compareTo ignores scale, so 0 and 0.00 both count as zero. A zero adjustment
                // with no date falls to the else branch and reaches the helper with a null date.
                if (firstjoincomdate == null && BigDecimal.ZERO.compareTo(adjustcomtime) != 0) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("\u8bf7\u5148\u586b\u5199\u9996\u6b21\u52a0\u5165\u96c6\u56e2\u65e5\u671f\u4fe1\u606f,\u518d\u7ef4\u62a4\u8c03\u6574\u503c\u3002",
                        "PerSerLenValidator_2", "hrmp-hrpi-opplugin", new Object[0]));
                } else {
                    BigDecimal diff = HRPerSerLenSupport.calcYearsDiffNew(new Date(), firstjoincomdate, 1);
                    // Example: a helper result of 2.5 with an adjustment of -3 gives -0.5, which
                    // is rejected; an adjustment of -2.5 gives exactly zero and passes.
                    if (adjustcomtime.add(diff).compareTo(BigDecimal.ZERO) < 0) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("\u8c03\u6574\u96c6\u56e2\u670d\u52a1\u5e74\u9650\u4e0d\u80fd\u8d85\u51fa\u5f53\u524d\u5b9e\u9645\u5e74\u9650\u3002",
                            "PerSerLenValidator_3", "hrmp-hrpi-opplugin", new Object[0]));
                    }
                }

            }
            BigDecimal adjustworktime = dy.getBigDecimal("adjustworktime");
            if (adjustworktime != null) {
                Date joinworktime = dy.getDate("joinworktime");
                if (joinworktime == null && BigDecimal.ZERO.compareTo(adjustworktime) != 0) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("\u8bf7\u5148\u586b\u5199\u53c2\u52a0\u5de5\u4f5c\u65e5\u671f\u4fe1\u606f,\u518d\u7ef4\u62a4\u8c03\u6574\u503c\u3002",
                        "PerSerLenValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
                    // This continue also skips the adjustworkage check below for the same record,
                    // so that record gets at most one work-time error.
                    continue;
                }
                BigDecimal diff = HRPerSerLenSupport.calcYearsDiffNew(new Date(), joinworktime, 1);
                if (adjustworktime.add(diff).compareTo(BigDecimal.ZERO) < 0) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("\u8c03\u6574\u5de5\u4f5c\u5e74\u9650\u4e0d\u80fd\u8d85\u51fa\u5f53\u524d\u5b9e\u9645\u5e74\u9650\u3002",
                        "PerSerLenValidator_1", "hrmp-hrpi-opplugin", new Object[0]));
                }
            }
            BigDecimal adjustworkage = dy.getBigDecimal("adjustworkage");
            if (adjustworkage == null) {
                continue;
            }
            // adjustworkage uses joinworktime as its base date, the same as adjustworktime, and
            // every non-null value is checked, including zero.
            Date joinworktime = dy.getDate("joinworktime");
            BigDecimal diff = HRPerSerLenSupport.calcYearsDiffNew(new Date(), joinworktime, 1);
            if (diff.add(adjustworkage).compareTo(BigDecimal.ZERO) < 0) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("\u793e\u4f1a\u5de5\u9f84\u5e94\u4e3a\u975e\u8d1f\u6570\u3002",
                    "PerSerLenValidator_4", "hrmp-hrpi-opplugin", new Object[0]));
            }
        }
    }
}
