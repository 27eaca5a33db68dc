/*
 * Checks that, for records tied to a standard position, the appointment date is not earlier than
 * the effective date of that position's current version. validate batches its lookups. It collects
 * every record's position_id and queries hbpm_positionhrf7 once to map each id to its boid. It
 * queries the same entity again by those boid values to load isstandardpos and firstbsed. It then
 * walks the records through both maps. preparePropertys adds appointdate and position_id so
 * validate can read them.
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

/**
 * 任免信息异动校验 - 标准任命日期必须晚于或等于标准岗位生效日期
 */
public final class AptRmvRelAptDateLaterThanStdPosEftDateValidator extends AbstractHRBizRuleBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(AptRmvRelAptDateLaterThanStdPosEftDateValidator.class);

    @Override
    public Set<String> preparePropertys() {
        final Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("appointdate");
        fieldKeySet.add("position_id");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        LOGGER.info("AptRmvRelAptDateLaterThanStdPosEftDateValidator.validate");

        // 获取所有岗位id list
        final List<Long> positionIds = Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getDataEntity)
                .map(e -> e.getLong("position_id")).collect(Collectors.toList());

        // One helper serves both queries, because the current version is read from the same
        // entity, addressed by an id equal to the first row's boid.
        final HRBaseServiceHelper positionServiceHelper = new HRBaseServiceHelper("hbpm_positionhrf7");

        // 查询所有岗位对应的boid
        final DynamicObject[] positionDys = positionServiceHelper.queryOriginalArray("boid,id",
                new QFilter("id", "in", positionIds).toArray());

        final List<Long> positionCurrIds = Arrays.stream(positionDys).map(d -> d.getLong("boid"))
                .collect(Collectors.toList());

        // 岗位id -> 岗位当前版.boid
        final Map<Long, Long> positionToPositionCurrMap;
        // Example: if records reference positions 101 and 102 and both rows carry boid 500, the
        // map holds 101→500 and 102→500, while positionCurrIds holds 500 twice.
        positionToPositionCurrMap = Arrays.stream(positionDys)
                .collect(Collectors.toMap(d -> d.getLong("id"), d -> d.getLong("boid")));

        // 按boid查询岗位当前版数据
        final DynamicObject[] positionCurrDys = positionServiceHelper.queryOriginalArray("isstandardpos,name,id,firstbsed",
                new QFilter("id", "in", positionCurrIds).toArray());

        // 岗位当前版.id -> 岗位当前版.data
        final Map<Long, DynamicObject> positionCurrMap;
        positionCurrMap =
                Arrays.stream(positionCurrDys).collect(Collectors.toMap(d -> d.getLong("id"), d -> d));

        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {

            final DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            // 岗位为空时忽略此校验
            final Long positionId = dataEntity.getLong("position_id");
            // A record without a position is skipped rather than reported.
            if (positionId == 0) {
                continue;
            }

            // A null here means the first query returned no row for this position id, so the
            // record passes silently; the same holds when the second lookup misses.
            final Long positionCurrId = positionToPositionCurrMap.get(positionId);
            if (positionCurrId == null) {
                continue;
            }

            final DynamicObject positionDy = positionCurrMap.get(positionCurrId);
            if (positionDy == null) {
                continue;
            }

            // 生效日期
            final Date effectDate = positionDy.getDate("firstbsed");
            // 任命日期
            final Date appointDate = dataEntity.getDate("appointdate");
            // With either date missing there is nothing to compare, so the record passes.
            if (effectDate == null || appointDate == null) {
                continue;
            }
            // 是否标准岗位
            final boolean isStandardPos = positionDy.getBoolean("isstandardpos");
            // Non-standard positions are never checked. The error is raised when dayBefore reports
            // the appointment day before the effective day; as the message states, the same day is
            // accepted.
            if (isStandardPos && HRDateTimeUtils.dayBefore(appointDate, effectDate)) {
                // 任命日期应晚于或等于标准岗位的生效日期。
                super.addErrorMessage(extendedDataEntity, ResManager.loadKDString("任命日期应晚于或等于标准岗位的生效日期。",
                        "AptRmvRelAptDateLaterThanStdPosEftDateValidator_1", "hrmp-hrpi-opplugin"));
            }
        }
    }
}
