/*
 * Rejects appointment records whose appointment date is earlier than the first effective date
 * (firstbsed) of the referenced position, but only for positions not flagged as standard. Two
 * queries on hbpm_positionhrf7 resolve each position id to its boid and then to the boid row. That
 * row supplies firstbsed and the isstandardpos flag. The per-record loop follows position_id to
 * boid to row before comparing dates.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public final class AptRmvRelAptDateLaterThanPosEftDateValidator extends AbstractHRBizRuleBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(AptRmvRelAptDateLaterThanPosEftDateValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("appointdate");
        // Loads the appointment date and the position id that validate reads.
        fieldKeySet.add("position_id");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        LOGGER.info("AptRmvRelAptDateLaterThanPosEftDateValidator.validate");
        // The ids are used only in the "in" filter of the first query.
        List<Long> positionIds = Arrays.stream(this.getDataEntities())
                .map(ExtendedDataEntity::getDataEntity)
                .map(val -> val.getLong("position_id"))
                .collect(Collectors.toList());
        HRBaseServiceHelper positionServiceHelper = new HRBaseServiceHelper("hbpm_positionhrf7");
        DynamicObject[] positionDys = positionServiceHelper.queryOriginalArray("boid,id", new QFilter("id", "in", positionIds).toArray());
        List<Long> positionCurrIds = Arrays.stream(positionDys)
                .map(val -> val.getLong("boid"))
                .collect(Collectors.toList());
        // Maps each queried position id to its boid, which is the first hop of the per-record
        // lookup.
        Map<Long, Long> positionToPositionCurrMap = Arrays.stream(positionDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("boid")));
        // isstandardpos is read here alongside firstbsed because the check below depends on it.
        DynamicObject[] positionCurrDys = positionServiceHelper.queryOriginalArray("isstandardpos,name,id,firstbsed", new QFilter("id", "in", positionCurrIds).toArray());
        Map<Long, DynamicObject> positionCurrMap = Arrays.stream(positionCurrDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Long positionId = dataEntity.getLong("position_id");
            // Records with position id 0 are skipped. Records whose id has no row in the first
            // query are skipped at the next test.
            if (positionId == 0) continue;
            Long positionCurrId = positionToPositionCurrMap.get(positionId);
            if (positionCurrId == null) continue;
            DynamicObject positionDy = positionCurrMap.get(positionCurrId);
            if (positionDy != null) {
                Date effectDate = positionDy.getDate("firstbsed");
                Date appointDate = dataEntity.getDate("appointdate");
                if (effectDate != null && appointDate != null) {
                    // 非标准岗位的任命日期应晚于或等于岗位的生效日期
                    boolean isStandardPos = positionDy.getBoolean("isstandardpos");
                    // Standard positions are never checked here. For a non-standard position, an
                    // appointment on day 1 against firstbsed on day 6 is reported, and the same
                    // day passes if dayBefore finds no earlier day.
                    if (!isStandardPos && HRDateTimeUtils.dayBefore(appointDate, effectDate)) {
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("任命日期应晚于或等于岗位的生效日期。",
                                "AptRmvRelAptDateLaterThanPosEftDateValidator_1", "hrmp-hrpi-opplugin"));
                    }
                }
            }
        }
    }
}
