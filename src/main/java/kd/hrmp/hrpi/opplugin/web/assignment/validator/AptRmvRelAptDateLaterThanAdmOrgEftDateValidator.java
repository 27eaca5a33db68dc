/*
 * Rejects appointment records whose appointment date is earlier than the first effective date
 * (firstbsed) of the referenced administrative organisation. Two queries on haos_adminorghrf7
 * resolve this. The first maps each referenced org id to its boid. The second loads the rows whose
 * id equals those boids and reads firstbsed from them. Each record then follows adminorg_id to
 * boid to row.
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

public final class AptRmvRelAptDateLaterThanAdmOrgEftDateValidator extends AbstractHRBizRuleBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(AptRmvRelAptDateLaterThanAdmOrgEftDateValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("appointdate");
        // Loads the appointment date and the organisation id that validate reads.
        fieldKeySet.add("adminorg_id");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        LOGGER.info("AptRmvRelAptDateLaterThanAdmOrgEftDateValidator.validate");
        // The list can hold repeated ids and zeros. It only feeds the "in" filter of the first
        // query.
        List<Long> adminOrgIds = Arrays.stream(this.getDataEntities())
                .map(ExtendedDataEntity::getDataEntity)
                .map(val -> val.getLong("adminorg_id"))
                .collect(Collectors.toList());
        HRBaseServiceHelper adminOrgServiceHelper = new HRBaseServiceHelper("haos_adminorghrf7");
        DynamicObject[] adminOrgDys = adminOrgServiceHelper.queryOriginalArray("boid,id", new QFilter("id", "in", adminOrgIds).toArray());
        List<Long> adminOrgCurrIds = Arrays.stream(adminOrgDys)
                .map(val -> val.getLong("boid"))
                .collect(Collectors.toList());
        // Links each queried org id to its boid, which is the first hop of the per-record lookup.
        Map<Long, Long> adminOrgToAdminOrgCurrMap = Arrays.stream(adminOrgDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("boid")));
        // Only firstbsed and id are read from the boid rows, and the rows are then keyed by id.
        DynamicObject[] adminOrgCurrDys = adminOrgServiceHelper.queryOriginalArray("firstbsed,id", new QFilter("id", "in", adminOrgCurrIds).toArray());
        Map<Long, DynamicObject> adminOrgCurrMap = Arrays.stream(adminOrgCurrDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Long adminOrgId = dataEntity.getLong("adminorg_id");
            // Skips records with no organisation, with no row found for it, or whose boid is 0.
            if (adminOrgId == 0) continue;
            Long adminOrgCurrId = adminOrgToAdminOrgCurrMap.get(adminOrgId);
            if (adminOrgCurrId == null || adminOrgCurrId == 0) continue;
            DynamicObject adminOrgDy = adminOrgCurrMap.get(adminOrgCurrId);
            if (adminOrgDy != null) {
                Date effectDate = adminOrgDy.getDate("firstbsed");
                Date appointDate = dataEntity.getDate("appointdate");
                // For example, an appointment on day 3 against firstbsed on day 7 is reported.
                // Missing dates on either side pass.
                if (effectDate != null && appointDate != null && HRDateTimeUtils.dayBefore(appointDate, effectDate)) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("任命日期应晚于或等于行政组织生效日期。",
                            "AptRmvRelAptDateLaterThanAdmOrgEftDateValidator_1", "hrmp-hrpi-opplugin"));
                }
            }
        }
    }
}
