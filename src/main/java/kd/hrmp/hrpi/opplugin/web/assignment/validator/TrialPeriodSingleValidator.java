/*
 * On save, rejects a trial-period record when its assignment already has a different stored trial
 * period. The batch's assignment ids are looked up in hrpi_trialperiod in one query and mapped to
 * the stored trial id. Each record passes only when that stored id is its own.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 试用期唯一校验
 * 
 */
public final class TrialPeriodSingleValidator extends AbstractHRBizRuleBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(TrialPeriodSingleValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("assignment.id");
        return fields;
    }

    @Override
    public void validate() {
        LOGGER.info("TrialPeriodSingleValidator.validate");
        // Any other operation key returns without checking anything.
        if (!"save".equals(this.getOperateKey())) {
            return;
        }
        List<DynamicObject> trialPeriodDys = Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());

        List<Long> assignmentIdList = trialPeriodDys.stream().map(dynamicObject -> dynamicObject.getLong("assignment.id")).collect(Collectors.toList());

        HRBaseServiceHelper trialPeriodServiceHelper = new HRBaseServiceHelper("hrpi_trialperiod");

        DynamicObject[] trialPeriodDataDys = trialPeriodServiceHelper.queryOriginalArray("id,assignment.id", new QFilter[]{new QFilter("assignment.id", "in", assignmentIdList)});

        // When several stored rows share an assignment, the merge function keeps the first one
        // returned, so only that id counts as the record's own.
        Map<Long, Long> assignIdToTrialIdMap = Arrays.stream(trialPeriodDataDys).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("assignment.id"), dynamicObject -> dynamicObject.getLong("id"), (v1, v2) -> v1));

        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long assignmentId = dataEntity.getLong("assignment.id");
            long id = dataEntity.getLong("id");
            // The Long from the map is unboxed for a numeric comparison with id. Example: if
            // assignment 100 has stored trial 7, a record with id 7 passes and one with id 0 is
            // rejected. An assignment id of 0, or one with no stored row, always passes. Only
            // stored rows are looked up, so records in the same batch are not compared with each
            // other.
            if (assignmentId == 0 || !assignIdToTrialIdMap.containsKey(assignmentId) || assignIdToTrialIdMap.get(assignmentId) == id) {
                continue;
            }
            this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("\u5458\u5de5\u5df2\u5b58\u5728\u8bd5\u7528\u671f\uff0c\u4e0d\u5141\u8bb8\u91cd\u590d\u65b0\u589e\u3002", "TrailPeriodSingleValidator_1", "hrmp-hrpi-opplugin", new Object[0]));
        }

    }
}
