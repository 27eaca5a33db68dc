/*
 * For new rows of selected change actions that leave beforeadjempjobrel empty, finds the
 * assignment's existing job relations whose dates span the row's start date. It then either fills
 * the field or reports a fatal error. Relations for every candidate assignment are loaded in one
 * query and grouped by assignment id. Unlike a pure check, validate writes the chosen relation
 * into the row being validated.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpJobRelDomainService;
import kd.hrmp.hrpi.business.infrastructure.utils.DateUtil;

public final class BeforeAdjEmpJobRelValidator extends AbstractValidator {

    /**
     * Change action ids whose rows are eligible for auto-filling; rows with any other action are
     * ignored. The set is used as passed to the constructor.
     */
    private Set<Long> chgActionIds;

    public BeforeAdjEmpJobRelValidator(Set<Long> chgActionIds) {
        this.chgActionIds = chgActionIds;
    }

    @Override
    public void validate() {
        // Candidates are new rows whose action is in chgActionIds and whose beforeadjempjobrel is
        // still empty. The membership test in the loop below picks these same objects back out of
        // getDataEntities().
        Set<DynamicObject> candidateDys = Arrays.stream(this.getDataEntities())
                .map(ExtendedDataEntity::getDataEntity)
                .filter(dy -> !dy.getDataEntityState().getFromDatabase()
                        && this.chgActionIds.contains(dy.getLong("chgaction.id"))
                        && dy.getDynamicObject("beforeadjempjobrel") == null)
                .collect(Collectors.toSet());
        Set<Long> assignmentIds = candidateDys.stream()
                .map(dy -> dy.getLong("assignment.id")).collect(Collectors.toSet());
        Date timelineMaxDate = TimeLineServiceUtil.getMaxEffEndDate();
        // One query covers all candidate assignments, avoiding a lookup per row.
        DynamicObject[] assignmentRelEmpJobRelDys = IEmpJobRelDomainService.getInstance()
                .loadDynamicObjectArray(new QFilter[]{new QFilter("assignment.id", "in", assignmentIds)});
        Map<Long, List<DynamicObject>> assignmentRelEmpJobRelDysGroup =
                Arrays.stream(assignmentRelEmpJobRelDys)
                        .collect(Collectors.groupingBy(dy -> dy.getLong("assignment.id")));
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            if (candidateDys.contains(dataEntity)) {
                long assignmentId = dataEntity.getLong("assignment.id");
                List<DynamicObject> relEmpJobRelDys = assignmentRelEmpJobRelDysGroup.get(assignmentId);
                // An assignment with no existing relation is left alone: no error, and the field
                // stays empty.
                if (CollectionUtils.isEmpty(relEmpJobRelDys)) {
                    continue;
                }
                Date startDate = dataEntity.getDate("startdate");
                // Keeps relations whose start date is before and whose end date is after the row's
                // start date, as HRDateTimeUtils.dayAfter and dayBefore judge them. For example, a
                // row starting on day 10 matches a relation running from day 1 to the timeline
                // maximum.
                Set<DynamicObject> matchRelEmpJobRelDys = relEmpJobRelDys.stream()
                        .filter(dy -> HRDateTimeUtils.dayAfter(startDate, dy.getDate("startdate"))
                                && HRDateTimeUtils.dayBefore(startDate, dy.getDate("enddate")))
                        .collect(Collectors.toSet());
                // If no relation spans the start date, the row passes unchanged.
                if (!CollectionUtils.isEmpty(matchRelEmpJobRelDys)) {
                    Set<DynamicObject> maxDateMatchRelEmpJobRelDys = matchRelEmpJobRelDys.stream()
                            .filter(dy -> DateUtil.isSameDay(timelineMaxDate, dy.getDate("enddate")))
                            .collect(Collectors.toSet());
                    // Among the spanning relations, only those ending on the timeline maximum day
                    // count. With none of them, the dates overlap and an error is raised. With
                    // several, the user must choose, so an error is raised. With exactly one, it
                    // is filled in automatically.
                    if (CollectionUtils.isEmpty(maxDateMatchRelEmpJobRelDys)) {
                        this.addFatalErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("调整后的职级职等与调整前的职级职等日期存在交叉。", "BeforeAdjEmpJobRelValidator_0", "hrmp-hrpi-opplugin"));
                    } else if (maxDateMatchRelEmpJobRelDys.size() > 1) {
                        this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("请填写“调整前职级职等”", "BeforeAdjEmpJobRelValidator_1", "hrmp-hrpi-opplugin"));
                    } else {
                        // Mutates the validated row, so the filled relation is what the rest of
                        // the operation sees.
                        dataEntity.set("beforeadjempjobrel", maxDateMatchRelEmpJobRelDys.iterator().next());
                    }
                }
            }
        }
    }
}
