/*
 * Rejects trial periods that start before the employee's entry date. A record whose id has a
 * "generic:entrydate_" option variable is checked on its own, against the stored entry date or,
 * when none is stored, the variable's value. All other records have their employees' entry dates
 * fetched in one batch call and compared. The hr_revise_entrydate_departdate flag set to "true"
 * skips the date comparison in both paths. It does not skip the checks for a missing employment
 * record or a missing trial start date.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.business.application.service.ITrialperiodApplicationService;

/**
 * 校验试用开始日期不能早于入职日期
 */
public final class TrialperiodEntryDateValidator extends AbstractHRBizRuleBaseValidator {


    private static final Log logger = LogFactory.getLog(TrialperiodEntryDateValidator.class);

    @Override
    public Set<String> preparePropertys() {
        // trialstartdate and employee.id are the two fields that both validation paths read.
        Set<String> fields = super.preparePropertys();
        fields.add("trialstartdate");
        fields.add("employee.id");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // An empty batch returns before the service is obtained or any query runs.
        if (ObjectUtils.isEmpty(dataEntities)) {
            return;
        }
        this.doValidate();
    }

    private void doValidate() {
        ITrialperiodApplicationService trialperiodApplicationService = ITrialperiodApplicationService.getInstance();
        List<Long> empList = new ArrayList<>(10);
        Map<Long, Date> dateMap = new HashMap<>(16);

        OperateOption option = this.getValidateContext().getOption();
        // 参数中带入职日期的数据单独校验，其余按员工批量查询入职日期
        List<ExtendedDataEntity> dataEntityList = new ArrayList<>(10);
        Arrays.stream(dataEntities).forEach(entity -> {
            // The option variable is matched per record id, so each record can carry its own entry
            // date value.
            String optionKey = "generic:entrydate_" + entity.getDataEntity().getLong("id");
            if (option.containsVariable(optionKey)) {
                logger.info("\u8bd5\u7528\u671f\u6821\u9a8c\uff0c\u4ece\u4e8b\u52a1\u53d8\u52a8\u8fc7\u6765\u7684\u6570\u636e");
                validateByOptionParameter(entity, option.getVariableValue(optionKey));
            } else {
                logger.info("\u8bd5\u7528\u671f\u6821\u9a8c\uff0c\u8868\u5355\u6216\u5bfc\u5165\u7684\u6570\u636e");
                dataEntityList.add(entity);
                empList.add(entity.getDataEntity().getLong("employee.id"));
            }
        });
        // One call covers all batch-path employees; when every record took the option path, no
        // query is made.
        if (empList.size() > 0) {
            dateMap.putAll(trialperiodApplicationService.getEmpEntrelDateByEmpIds(empList));
        }
        dataEntityList.forEach(extendedDataEntity -> {
            // An employee with no returned entry date is rejected whatever the revise flag says;
            // the lambda's return only moves on to the next record.
            if (!dateMap.containsKey(extendedDataEntity.getDataEntity().getLong("employee.id"))) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("\u5458\u5de5\u5bf9\u5e94\u7684\u96c7\u4f63\u4fe1\u606f\u4e0d\u5b58\u5728\u3002", "TrialperiodEntryDateValidator_1", "hrmp-hrpi-opplugin", new Object[0]));
                return;
            }
            // A missing trial start date is rejected as in the option path.
            if (extendedDataEntity.getDataEntity().getDate("trialstartdate") == null) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("\u8bd5\u7528\u5f00\u59cb\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a\u3002", "TrialperiodEntryDateValidator_3", "hrmp-hrpi-opplugin", new Object[0]));
                return;
            }
            // Only an entry date strictly after the trial start fails, so equal dates pass. The
            // revise flag is read inside this branch and only matters for records that would
            // otherwise fail.
            if (dateMap.get(extendedDataEntity.getDataEntity().getLong("employee.id")).compareTo(extendedDataEntity.getDataEntity().getDate("trialstartdate")) > 0) {

                // 修订入职/离职日期时跳过校验
                if (HRStringUtils.equals(Boolean.TRUE.toString(), getOption().getVariables()
                    .get("hr_revise_entrydate_departdate"))) {
                    return;
                }


                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("\u8bd5\u7528\u5f00\u59cb\u65e5\u671f\u5e94\u665a\u4e8e\u7b49\u4e8e\u5165\u804c\u65e5\u671f\u3002", "TrialperiodEntryDateValidator_2", "hrmp-hrpi-opplugin", new Object[0]));
            }
        });
    }

    private void validateByOptionParameter(ExtendedDataEntity dataEntity, String variableValue) {
        DynamicObject trialPeriodDy = dataEntity.getDataEntity();
        // A missing trial start date is rejected before the revise flag is read, so it fails even
        // during a revision.
        if (trialPeriodDy.getDate("trialstartdate") == null) {
            logger.info("\u8bd5\u7528\u671f\u6821\u9a8c\uff0c\u4e8b\u52a1\u53d8\u52a8\uff0c\u8bd5\u7528\u671f\u4e0d\u80fd\u4e3a\u7a7a");
            this.addErrorMessage(dataEntity, ResManager.loadKDString("\u8bd5\u7528\u5f00\u59cb\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a\u3002", "TrialperiodEntryDateValidator_3", "hrmp-hrpi-opplugin", new Object[0]));
            return;
        }

        // 修订入职/离职日期时跳过校验
        if (HRStringUtils.equals(Boolean.TRUE.toString(), getOption().getVariables()
            .get("hr_revise_entrydate_departdate"))) {
            return;
        }

        ITrialperiodApplicationService trialperiodApplicationService = ITrialperiodApplicationService.getInstance();
        // This record's employee gets its own service call, separate from the batch query in
        // doValidate.
        Map<Long, Date> empEntrelDateByEmpIds = trialperiodApplicationService.getEmpEntrelDateByEmpIds(Collections.singletonList(trialPeriodDy.getLong("employee.id")));

        // The option value is used only when no stored date comes back; when one does, the option
        // value is ignored.
        if (empEntrelDateByEmpIds.size() == 0) {
            // 数据库无数据，使用参数中的入职日期
            logger.info("\u8bd5\u7528\u671f\u6821\u9a8c\uff0c\u4e8b\u52a1\u53d8\u52a8\uff0c\u6570\u636e\u5e93\u65e0\u6570\u636e\uff0c\u4ece\u53c2\u6570\u4e2d\u83b7\u53d6\u6570\u636e\uff1a{}", variableValue);
            if (StringUtils.isNotBlank(variableValue)) {
                // The value is parsed as a millisecond count and compared with the trial start's
                // getTime(); a blank value skips the check. Example: a value of 5000 against a
                // trial start of 4000 fails, and 4000 against 4000 passes. Long.parseLong throws
                // NumberFormatException on non-numeric text.
                if (Long.parseLong(variableValue) > trialPeriodDy.getDate("trialstartdate").getTime()) {
                    logger.info("\u8bd5\u7528\u671f\u6821\u9a8c\uff0c\u4e8b\u52a1\u53d8\u52a8\uff0c\u6570\u636e\u5e93\u65e0\u6570\u636e\uff0c\u8bd5\u7528\u5f00\u59cb\u65e5\u671f\uff1a{}\uff0c\u5165\u804c\u65e5\u671f\uff1a{}", trialPeriodDy.getDate("trialstartdate").getTime(), variableValue);
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("\u8bd5\u7528\u5f00\u59cb\u65e5\u671f\u5e94\u665a\u4e8e\u7b49\u4e8e\u5165\u804c\u65e5\u671f\u3002", "TrialperiodEntryDateValidator_2", "hrmp-hrpi-opplugin", new Object[0]));
                }
            }
        } else {
            logger.info("\u8bd5\u7528\u671f\u6821\u9a8c\uff0c\u4e8b\u52a1\u53d8\u52a8\uff0c\u6570\u636e\u5e93\u6709\u6570\u636e");
            // The same strict rule applies as in the batch path: the stored entry date must not be
            // after the trial start.
            if (empEntrelDateByEmpIds.get(trialPeriodDy.getLong("employee.id")).compareTo(trialPeriodDy.getDate("trialstartdate")) > 0) {
                logger.info("\u8bd5\u7528\u671f\u6821\u9a8c\uff0c\u4e8b\u52a1\u53d8\u52a8\uff0c\u6570\u636e\u5e93\u6709\u6570\u636e\uff0c\u8bd5\u7528\u5f00\u59cb\u65e5\u671f\uff1a{}\uff0c\u5165\u804c\u65e5\u671f\uff1a{}", trialPeriodDy.getDate("trialstartdate").getTime(), empEntrelDateByEmpIds.get(trialPeriodDy.getLong("employee.id")));
                this.addErrorMessage(dataEntity, ResManager.loadKDString("\u8bd5\u7528\u5f00\u59cb\u65e5\u671f\u5e94\u665a\u4e8e\u7b49\u4e8e\u5165\u804c\u65e5\u671f\u3002", "TrialperiodEntryDateValidator_2", "hrmp-hrpi-opplugin", new Object[0]));
            }
        }


    }
}
