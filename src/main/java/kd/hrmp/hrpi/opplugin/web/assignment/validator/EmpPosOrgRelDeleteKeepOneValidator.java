/*
 * Blocks a delete that would leave an assignment with no remaining records, but only for
 * assignments whose org type id is 1010. It collects the batch's record ids and assignment ids,
 * then queries records of those assignments that are outside the batch. Any assignment with no
 * such survivor fails. The whole check is skipped when the operation's option variables flag a
 * change, a rollback or an explicit ignore.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpPosOrgRelDomainService;
import kd.hrmp.hrpi.common.constants.attach.EmpPosOrgRelConstants;

public final class EmpPosOrgRelDeleteKeepOneValidator extends AbstractValidator {

    private static final Log LOGGER = LogFactory.getLog(EmpPosOrgRelDeleteKeepOneValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeySet = super.preparePropertys();
        // Both fields are read in validate and must be loaded on the data entities.
        fieldKeySet.add("assignment.id");
        fieldKeySet.add("assignment.orgtype.id");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        Map<String, String> variables = this.getOption().getVariables();
        LOGGER.info("EmpPosOrgRelDeleteKeepOneValidator validate variables|{}", variables);
        String isChg = variables.get("hr_hpfstag_of_datasource");
        String isRollback = variables.get("hr_hpfs_rollback_tag_of_datasource");
        String ignoreKeepOneEmpPosOrgRel = variables.get("ignore_keep_one_empposorgrel");
        // Each flag bypasses the check only when its string equals "true". A missing variable does
        // not bypass it.
        if (HRStringUtils.equals(Boolean.TRUE.toString(), isChg)
                || HRStringUtils.equals(Boolean.TRUE.toString(), isRollback)
                || HRStringUtils.equals(ignoreKeepOneEmpPosOrgRel, String.valueOf(true))) {
            return;
        }
        // Sized to the batch; duplicates collapse, so rows sharing an assignment yield one
        // assignment id.
        Set<Long> empPosOrgRelIds = Sets.newHashSetWithExpectedSize(this.getDataEntities().length);
        Set<Long> assignmentIds = Sets.newHashSetWithExpectedSize(this.getDataEntities().length);
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            assignmentIds.add(dataEntity.getLong("assignment.id"));
            empPosOrgRelIds.add(dataEntity.getLong("id"));
        }
        // Selects only assignment.id for records that belong to the batch's assignments but are
        // not themselves being deleted.
        DynamicObject[] empPosOrgRelDys = IEmpPosOrgRelDomainService.getInstance().queryOriginalArray("assignment.id",
                new QFilter[]{
                        new QFilter("id", "not in", empPosOrgRelIds),
                        new QFilter("assignment", "in", assignmentIds)
                });
        // Assignments that keep at least one record. For example, if assignment A has records 1, 2
        // and 3, deleting 1 and 2 leaves 3 and A passes. Deleting all three leaves nothing, and
        // each of the three rows gets an error when A's org type id is 1010.
        Set<Long> successAssignmentIds = Arrays.stream(empPosOrgRelDys).map(dy -> dy.getLong("assignment.id"))
                .collect(Collectors.toSet());
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long assignmentId = dataEntity.getLong("assignment.id");
            // Every row of a failing assignment gets its own error message.
            if (!successAssignmentIds.contains(assignmentId) && EmpPosOrgRelConstants.ORGTYPE_1010.equals(dataEntity.getLong("assignment.orgtype.id"))) {
                this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("至少保留一条任职经历。", "EmpPosOrgRelDeleteKeepOneValidator_1", "hrmp-hrpi-opplugin"));
            }
        }
    }
}
