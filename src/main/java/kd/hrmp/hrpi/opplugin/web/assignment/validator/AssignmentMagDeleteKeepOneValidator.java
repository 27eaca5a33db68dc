/*
 * Blocks deleting assignment management rows when the delete would leave an assignment with none.
 * The whole check is skipped when any of hr_hpfstag_of_datasource,
 * hr_hpfs_rollback_tag_of_datasource or ignore_keep_one_empposorgrel is the text true. Otherwise
 * validate gathers the ids being deleted and their assignment ids. It queries for rows of those
 * assignments outside this batch. Every deleted row whose assignment has no such row is flagged.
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
import kd.hrmp.hrpi.business.domain.assigment.service.IAssignmentMagDomainService;

/**
 * 组织分配管理 - 删除时每个组织分配至少保留一条记录
 */
public final class AssignmentMagDeleteKeepOneValidator extends AbstractValidator {


    /**
     * LOGGER 用于记录日志的常量
     */
    private static final Log LOGGER = LogFactory.getLog(AssignmentMagDeleteKeepOneValidator.class);

    @Override
    public Set<String> preparePropertys() {
        final Set<String> fieldKeySet = super.preparePropertys();
        // assignment.id is requested because both loops read each row's owning assignment through
        // it.
        fieldKeySet.add("assignment.id");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        Map<String, String> variables = this.getOption().getVariables();
        LOGGER.info("AssignmentMagDeleteKeepOneValidator validate variables|{}", variables);
        String isChg = variables.get("hr_hpfstag_of_datasource");
        String isRollback = variables.get("hr_hpfs_rollback_tag_of_datasource");
        // 查看是否是外部调用的忽略校验
        String ignoreKeepOneEmpPosOrgRel = variables.get("ignore_keep_one_empposorgrel");
        if (HRStringUtils.equals(Boolean.TRUE.toString(), isChg)
                || HRStringUtils.equals(Boolean.TRUE.toString(), isRollback)
                || HRStringUtils.equals(ignoreKeepOneEmpPosOrgRel, String.valueOf(true))) {
            return;
        }

        // 删除的组织分配管理数据所属组织分配id与自身id
        final Set<Long> assignmentIds = Sets.newHashSetWithExpectedSize(this.getDataEntities().length);
        final Set<Long> assignmentMagIds = Sets.newHashSetWithExpectedSize(this.getDataEntities().length);
        //分配管理关联信息赋值
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            final DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            assignmentIds.add(dataEntity.getLong("assignment.id"));
            assignmentMagIds.add(dataEntity.getLong("id"));
        }

        // The query excludes every row in this batch, so rows deleted together cannot count as
        // survivors for each other. Example: assignment 7 has rows 1 and 2. Deleting both returns
        // nothing for 7, so both rows get errors. Deleting only row 1 returns row 2, so it passes.
        final DynamicObject[] assignmentMagDys = IAssignmentMagDomainService.getInstance().queryOriginalArray(
                "assignment.id", new QFilter[] {
                        new QFilter("id", "not in", assignmentMagIds),
                        new QFilter("assignment", "in", assignmentIds)});
        final Set<Long> successAssignmentIds =
                Arrays.stream(assignmentMagDys).map(d -> d.getLong("assignment.id"))
                        .collect(Collectors.toSet());

        // 删除后没有剩余记录的组织分配报错
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            final DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            long assignmentId = dataEntity.getLong("assignment.id");
            // Every deleted row of an assignment with no survivor is flagged, not just one of
            // them.
            if (!successAssignmentIds.contains(assignmentId)) {
                super.addFatalErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("至少保留一条组织分配管理主体记录。",
                                "AssignmentMagDeleteKeepOneValidator_1", "hrmp-hrpi-opplugin"));
            }
        }
    }
}
