/*
 * Compares each existing assignment's start date with the start date stored in the database, and
 * rejects with a fatal error a start date earlier than the stored one. The stored dates are
 * fetched in one batch call to IAssignmentApplicationService, keyed by record id.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.layering;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.business.application.service.IAssignmentApplicationService;

/***
 * @Description 开始日期必须晚于等于数据库中记录的开始日期
 */
@Deprecated
public final class StartDateMustBeLateValidator extends AbstractLayeringValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("startdate");
        return fields;
    }

    @Override
    public void validate() {
        String isChg = (String)this.getOption().getVariables().get("hr_hpfstag_of_datasource");
        String isRollBack = (String)this.getOption().getVariables().get("hr_hpfs_rollback_tag_of_datasource");
        // Both option variables are read as strings. If either equals "true", the whole batch
        // skips the check.
        if(HRStringUtils.equals(Boolean.TRUE.toString(), isChg) || HRStringUtils.equals(Boolean.TRUE.toString(), isRollBack)){
            // 业务操作变更或撤销,不需要走该校验逻辑
            return ;
        }

        // Records with id 0 are left out of the query, so they get no stored date and pass below.
        Set<Long> assignmentIdSet = Arrays.stream(getDataEntities())
                .map(ExtendedDataEntity::getDataEntity)
                .map(dy->dy.getLong("id"))
                .filter(id->id!=0)
                .collect(Collectors.toSet());
        Map<Long, Date> dbStartDateMap = IAssignmentApplicationService.getInstance()
                .queryStartDateById(assignmentIdSet);

        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Date dbStartDate = dbStartDateMap.get(dataEntity.getLong("id"));
            // With no stored date for the id there is nothing to compare against, so the record is
            // accepted.
            if(null != dbStartDate){
                Date curStartDate = dataEntity.getDate("startdate");
                if (HRDateTimeUtils.dayBefore(curStartDate, dbStartDate)) {
                    // The message shows the stored start date, so the user sees the earliest date
                    // allowed.
                    String format = ResManager.loadKDString(
                            "组织分配的开始日期应晚于等于当前记录的最新开始日期“%1$s”",
                            "StartDateMustBeLateValidator_0", "hrmp-hrpi-opplugin",
                            HRDateTimeUtils.formatDate(dbStartDate));
                    addFatalErrorMessage(extendedDataEntity, format);
                }
            }
        }
    }
}
