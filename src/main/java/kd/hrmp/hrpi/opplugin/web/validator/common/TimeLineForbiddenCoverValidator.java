/*
 * Blocks a revision of entry or departure dates when saving the batch would remove another
 * timeline record whose date range becomes fully overlapped. The check runs only when the option
 * variable hr_revise_entrydate_departdate holds the string "true". For hrpi_empposorgrel it
 * simulates the change with a dedicated timeline handler and looks at the rows marked for removal.
 * For other entities it asks the timeline service which records would be covered. One verdict is
 * computed for the whole batch and then applied to the records loaded from the database.
 */
package kd.hrmp.hrpi.opplugin.web.validator.common;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.domain.model.timeline.TimelineHandlerResult;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.timeline.TimelineModelTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hrpi.business.infrastructure.timeline.EmpPosOrgRelNoIntervalNoOverlapHandler;
import kd.hrmp.hrpi.business.infrastructure.timeline.IEmpPosOrgRelTimelineHandler;
import kd.hrmp.hrpi.business.infrastructure.timeline.dao.TimelineEntityConf;
import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelOpAffectRows;
import kd.hrmp.hrpi.business.infrastructure.timeline.model.EmpPosOrgRelTimelineDataGroup;
import kd.hrmp.hrpi.business.infrastructure.timeline.util.EmpPosOrgRelTimeLineServiceUtil;
import kd.sdk.hr.hbp.business.helper.timeline.TimelineServiceHelper;

/**
 * 时间线禁止覆盖校验：只有需要校验的校验器，才需要继承此类校验
 *
 */
public class TimeLineForbiddenCoverValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        // 修改入职/离职日期，校验时间线禁止覆盖中间记录
        if (!HRStringUtils.equals(Boolean.TRUE.toString(),
                this.getOption().getVariables().get("hr_revise_entrydate_departdate"))) {
            return;
        }
        String entityKey = this.getEntityKey();
        DynamicObject[] dataEntities = Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        // A single verdict is derived from all records together, because covering arises between
        // records revised at the same time.
        boolean isCover = false;
        // 任职经历单独处理
        if (HRStringUtils.equals(entityKey, "hrpi_empposorgrel")) {
            isCover = isEmpPosOrgRelCover(dataEntities);
        } else {
            // 其他实体走时间线保存接口判断是否覆盖
            isCover = isOtherRelCover(dataEntities);
        }
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // The loop ends at the first record not loaded from the database, so that record and
            // every record after it receive no message.
            if (!dataEntity.getDataEntityState().getFromDatabase()) {
                // 非修改，退出校验
                return;
            }
            // 覆盖存在，操作失败
            if (isCover) {
                this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("操作失败，识别到同时修订的其他人员信息记录，修订后会因为日期范围完全重叠而被删除，请重新选择修订日期。", "TimeLineForbiddenCoverValidator_0", "hrmp-hrpi-opplugin"));
                return;
            }
        }
    }

    /**
     * 处理任职经历覆盖意图校验
     *
     * @param dataEntities 数据包
     * @return true 覆盖
     */
    private boolean isEmpPosOrgRelCover(DynamicObject[] dataEntities) {
        // The configuration groups rows by assignment, isprimary and orgrelseq, and uses the model
        // that allows no gaps and no overlap, with cover mode and the start-date limit switched
        // on.
        TimelineEntityConf entityConfig = new TimelineEntityConf();
        Set<String> logicSet = new HashSet<>(3);
        Collections.addAll(logicSet, "assignment",
                "isprimary", "orgrelseq");
        entityConfig.setLogicKey(logicSet);
        entityConfig.setModelTypeEnum(TimelineModelTypeEnum.NOINTERRUPTION_NOOVERLAP);
        entityConfig.setCover(Boolean.TRUE);
        entityConfig.setStartDateLimit(Boolean.TRUE);
        IEmpPosOrgRelTimelineHandler timelineHandler = new EmpPosOrgRelNoIntervalNoOverlapHandler(
                "hrpi_empposorgrel",entityConfig, true, false);
        // Records are grouped by the same logic keys, so the handler can compute which existing
        // rows each revision affects. Any row in the remove list means a record would be
        // swallowed, and the batch counts as covering.
        List<EmpPosOrgRelTimelineDataGroup> timelineDataGroups = EmpPosOrgRelTimeLineServiceUtil.buildTimeLineDataGroups(
                "hrpi_empposorgrel", entityConfig.getLogicKey(), Lists.newArrayList(dataEntities));
        EmpPosOrgRelOpAffectRows empPosOrgRelOpAffectRows = timelineHandler.modifyAffectRows(timelineDataGroups);
        return !empPosOrgRelOpAffectRows.getRemoveList().isEmpty();
    }

    /**
     * 其他实体走时间线保存接口判断是否覆盖
     *
     * @param dataEntities 数据包
     * @return true 覆盖
     */
    private boolean isOtherRelCover(DynamicObject[] dataEntities) {
        HrApiResponse<TimelineHandlerResult> timelineHandlerResult = TimelineServiceHelper.saveTimespansGetChangeInfo(
                this.getEntityKey(), dataEntities, true);
        // A failed service response counts as no covering, so in that case the operation is not
        // blocked by this validator.
        if (!timelineHandlerResult.isSuccess()) {
            return false;
        }
        return !timelineHandlerResult.getData().getCovers().isEmpty();
    }
}
