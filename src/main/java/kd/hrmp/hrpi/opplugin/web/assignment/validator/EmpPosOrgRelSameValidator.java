/*
 * Rejects employee position-org relation records that overlap in time with another record of the
 * same employee under the same admin org and the same position, or the same job when neither
 * record has a position. validate gives a temporary orgrelseq to records that have none and loads
 * the employees' stored on-position records. It merges those with the batch, groups everything by
 * employee and calls existCrossEmpPosOrgRel for each record. Records whose post state class id is
 * 1030 are neither checked nor compared against. The temporary sequences are reset to 0 at the
 * end.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hrpi.business.application.service.IEmpPosOrgRelApplicationService;

public final class EmpPosOrgRelSameValidator extends AbstractHRBizRuleBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(EmpPosOrgRelSameValidator.class);


    @Override
    public void validate() {
        LOGGER.info("EmpPosOrgRelSameValidator.validate");
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();

        //orgrelseq为0的,赋值
        DynamicObject[] noSeqEmpPosOrgRelDys = Arrays.stream(extendedDataEntities).map(ExtendedDataEntity::getDataEntity).filter(dy -> dy.getInt("orgrelseq") == 0).toArray(DynamicObject[]::new);
        IEmpPosOrgRelApplicationService.getInstance().assignSeq(noSeqEmpPosOrgRelDys);

        Set<Long> employeeIdSet = Arrays.stream(extendedDataEntities).map(ExtendedDataEntity::getDataEntity).map((dy) -> dy.getLong("employee.id")).collect(Collectors.toSet());
        // Stored on-position records of every employee in the batch; they are merged below so
        // comparisons see both saved and pending data.
        DynamicObject[] dbEmpPosOrgRelDys = IEmpPosOrgRelApplicationService.getInstance().getOnPositionEmpPosOrgRel(employeeIdSet);

        List<DynamicObject> allEmpPosOrgRelDyList = this.mergeEmpPosOrgRel(extendedDataEntities, dbEmpPosOrgRelDys);
        Map<Long, List<DynamicObject>> allEmpPosOrgRelMap = allEmpPosOrgRelDyList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));

        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            if (1030L != dataEntity.getLong("posstatus.poststatecls.id")) {
                Long employeeId = dataEntity.getLong("employee.id");
                // An employee with no merged records gets an empty list, so nothing is compared.
                List<DynamicObject> empPosOrgRelDyList = Optional.ofNullable(allEmpPosOrgRelMap.get(employeeId)).orElseGet(ArrayList::new);
                this.existCrossEmpPosOrgRel(extendedDataEntity, empPosOrgRelDyList);
            }
        }

        // Puts zero back on the records that assignSeq numbered, leaving their orgrelseq as it was
        // before validation.
        for (DynamicObject noSeqEmpPosOrgRelDy : noSeqEmpPosOrgRelDys) {
            noSeqEmpPosOrgRelDy.set("orgrelseq", 0);
        }
    }


    private void existCrossEmpPosOrgRel(ExtendedDataEntity extendedDataEntity, List<DynamicObject> empPosOrgRelDyList) {

        DynamicObject empPosOrgRel = extendedDataEntity.getDataEntity();
        long adminOrgId = empPosOrgRel.getLong("adminorg.id");
        long positionId = empPosOrgRel.getLong("position.id");
        long jobId = empPosOrgRel.getLong("job.id");
        Date startDate = empPosOrgRel.getDate("startdate");
        Date endDate = empPosOrgRel.getDate("enddate");

        //同行政组织、同岗位（岗位存在则按岗位判重，岗位未维护则按职务判重，二者都未维护则不判重），不能存在交叉的任职经历
        for (DynamicObject timelineEmpPosOrgRelDy : empPosOrgRelDyList) {

            if (1030L == timelineEmpPosOrgRelDy.getLong("posstatus.poststatecls.id")) {
                continue;
            }

            // Skips the record itself (same object) and any record with the same assignment and
            // orgrelseq, which is treated as the same relation.
            if (empPosOrgRel == timelineEmpPosOrgRelDy || (timelineEmpPosOrgRelDy.getLong("assignment.id") == empPosOrgRel.getLong("assignment.id")
                    && timelineEmpPosOrgRelDy.getInt("orgrelseq") == empPosOrgRel.getInt("orgrelseq"))) {
                continue;
            }


            Long lineAdminOrgId = timelineEmpPosOrgRelDy.getLong("adminorg.id");
            Long linePositionId = timelineEmpPosOrgRelDy.getLong("position.id");
            Long lineJobId = timelineEmpPosOrgRelDy.getLong("job.id");
            Date lineStartDate = timelineEmpPosOrgRelDy.getDate("startdate");
            Date lineEndDate = timelineEmpPosOrgRelDy.getDate("enddate");

            //如果行政组织相同且岗位（或无岗位时职务）相同，启用交叉比较

            boolean existSameAdminOrgAndPostType = false;
            // Because && binds tighter than ||, the admin org must match, and then either both
            // records share a positive position id, or both have position 0 and share a positive
            // job id. When neither a position nor a job is set, no record counts as the same.
            if (lineAdminOrgId.equals(adminOrgId)
                    && (positionId > 0 && linePositionId.equals(positionId)
                    || (positionId == 0 && linePositionId == 0 && jobId > 0 && lineJobId.equals(jobId)))) {
                existSameAdminOrgAndPostType = true;
            }

            if (existSameAdminOrgAndPostType) {
                //判断开始结束日期有交叉则报错
                // 开始结束日期重叠
                boolean crossEmpPos = (lineStartDate.compareTo(startDate) > 0 && lineStartDate.compareTo(endDate) < 0)
                        || (lineEndDate.compareTo(startDate) > 0 && lineEndDate.compareTo(endDate) < 0) ||
                        (startDate.compareTo(lineStartDate) >= 0 && endDate.compareTo(lineEndDate) <= 0) ||
                        (lineStartDate.compareTo(startDate) >= 0 && lineEndDate.compareTo(endDate) <= 0);
                if (crossEmpPos) {
                    String startDateStr = HRDateTimeUtils.formatDate(startDate);
                    String endDateStr = HRDateTimeUtils.formatDate(endDate);
                    String lineStartDateStr = HRDateTimeUtils.formatDate(lineStartDate);
                    String lineEndDateStr = HRDateTimeUtils.formatDate(lineEndDate);

                    LOGGER.info("existCrossEmpPosOrgRel-> empPosOrgRelId={} ,adminOrgId={} ,positionId={} , jobId={},startDate={},endDate={}|timelineEmpPosOrgRelId={}, lineAdminOrgId = {}, linePostTypeId={}, lineJobId={}, lineStartDateStr={}, lineEndDateStr = {}",
                            empPosOrgRel.getLong("id"),
                            adminOrgId,
                            positionId,
                            jobId,
                            startDateStr,
                            endDateStr,
                            timelineEmpPosOrgRelDy.getLong("id"),
                            lineAdminOrgId,
                            linePositionId,
                            lineJobId,
                            lineStartDateStr,
                            lineEndDateStr);

                    // One error is added for each overlapping record, so an entity can collect
                    // several; the message shows the entity's own range.
                    this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("在“%1$s~%2$s”期间，已存在相同任职。",
                            "EmpPosOrgRelSameValidator_1",
                            "hrmp-hrpi-opplugin",
                            new Object[]{startDateStr, endDateStr}));
                }
            }
        }
    }

    /**
     * 合并数据库中的任职经历和当前修改的任职经历
     */
    private List<DynamicObject> mergeEmpPosOrgRel(ExtendedDataEntity[] extendedDataEntities, DynamicObject[] dbEmpPosOrgRelDys) {
        // The batch's entities are added first, and a stored record is added only when no entity
        // has its id, so an edited record is compared in its new state rather than its saved one.
        List<DynamicObject> mergeEmpPosOrgRelDys = Lists.newArrayListWithCapacity(extendedDataEntities.length + dbEmpPosOrgRelDys.length);

        Set<Long> curPkIds = Arrays.stream(extendedDataEntities).map(ExtendedDataEntity::getDataEntity).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        List<DynamicObject> curNewDataEntity = Arrays.stream(extendedDataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());

        mergeEmpPosOrgRelDys.addAll(curNewDataEntity);
        for (DynamicObject dbEmpPosOrgRelDy : dbEmpPosOrgRelDys) {
            long pkId = dbEmpPosOrgRelDy.getLong("id");
            if (!curPkIds.contains(pkId)) {
                mergeEmpPosOrgRelDys.add(dbEmpPosOrgRelDy);
            }
        }

        return mergeEmpPosOrgRelDys;
    }

}
