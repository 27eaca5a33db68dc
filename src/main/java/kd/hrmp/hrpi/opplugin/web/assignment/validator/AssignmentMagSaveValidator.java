/*
 * Runs the assignment application service's own operation validation on the batch being saved and
 * copies its errors onto the matching records. The returned map holds the OperationResult under
 * result and a map from assignment id to management rows under assignment_mg_rel. It also holds a
 * list under assignmentmg_data that the code indexes by each error's data entity index. validate
 * skips records already failed by earlier validators. getErrorInfo gathers, for one assignment,
 * every message whose indexed row belongs to it.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.business.application.service.IAssignmentApplicationService;

/**
 * 组织分配主体保存校验
 */
public final class AssignmentMagSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 已校验错误的index
        final Set<Integer> errorDataIndexs = this.getValidateContext().getValidateResults().getErrorDataIndexs();

        final DynamicObject[] assignmentDys =
                Arrays.stream(this.dataEntities).map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        // 调用校验操作
        Map<String, Object> retMap =
                IAssignmentApplicationService.getInstance().localInvokeOperationValidate(assignmentDys);

        final OperationResult operationResult = (OperationResult) retMap.get("result");
        // Nothing is added when the result is absent or successful.
        if (Objects.nonNull(operationResult) && !operationResult.isSuccess()) {
            // The casts rely on the service putting these types under these keys.
            Map<Long, List<DynamicObject>> assignmentMagMap =
                    (Map<Long, List<DynamicObject>>) retMap.get("assignment_mg_rel");
            List<DynamicObject> assignmentMagDys = (List<DynamicObject>) retMap.get("assignmentmg_data");
            // 获取校验结果
            for (int idx = 0; idx < this.dataEntities.length; idx++) {
                if (errorDataIndexs.contains(idx)) {
                    continue;
                }
                final ExtendedDataEntity dataEntity = this.dataEntities[idx];
                DynamicObject assDy = dataEntity.getDataEntity();
                // 获取该组织分配记录id
                long assId = assDy.getLong("id");
                // 错误信息拼接
                StringBuilder errBd = new StringBuilder();
                // 获取错误信息
                ErrorLevel level = getErrorInfo(operationResult, assignmentMagMap, assId, errBd, assignmentMagDys);
                // Only records with at least one matched message get one, at the level of the last
                // matched error, or Error if that level is null.
                if (HRStringUtils.isNotEmpty(errBd.toString())) {
                    super.addMessage(dataEntity, errBd.toString(), Objects.isNull(level) ? ErrorLevel.Error : level);
                }
            }
        }
    }

    /**
     * Walks every error of every validate result. level ends as the last matched error's level,
     * and errBd gains the message and a semicolon per match. Example: for assId 11, errors at
     * indexes 0 and 2 whose rows carry assignment.id 11 give "m0;m2;".
     */
    private ErrorLevel getErrorInfo(final OperationResult operationResult,
                                    final Map<Long, List<DynamicObject>> assignmentMagMap, final long assId,
                                    final StringBuilder errBd, List<DynamicObject> assignmentMagDys) {
        // 错误级别
        ErrorLevel level = null;
        // 遍历目标错误信息
        for (ValidateResult validateError : operationResult.getValidateResult().getValidateErrors()) {
            for (OperateErrorInfo operateErrorInfo : validateError.getAllErrorInfo()) {
                int dataEntityIndex = operateErrorInfo.getDataEntityIndex();
                // 获取当前组织分配对应的组织管理项
                List<DynamicObject> currAssMgDys = assignmentMagMap.get(assId);
                Set<Long> currAssMgIds = new HashSet<>();
                if (!CollectionUtils.isEmpty(currAssMgDys)) {
                    // The set holds the assignment.id values of this assignment's management rows,
                    // which the match below also accepts.
                    currAssMgIds = currAssMgDys.stream().map(d -> d.getLong("assignment.id")).collect(Collectors.toSet());
                }
                DynamicObject assMgDy = assignmentMagDys.get(dataEntityIndex);
                long resAssId = 0L;
                // 对应位置的组织管理项可能为null
                if (assMgDy == null) {
                    continue;
                }
                resAssId = assMgDy.getLong("assignment.id");
                // 如果当前组织分配id是校验结果id 或者 当前组织分配存在其对应的组织管理项 把校验结果错误信息拼到错误信息上
                if (assId == resAssId || currAssMgIds.contains(resAssId)) {
                    level = operateErrorInfo.getLevel();
                    errBd.append(operateErrorInfo.getMessage()).append(";");
                }
            }
        }
        return level;
    }
}
