/*
 * Rejects appointment records whose appointment date is earlier than the first effective date
 * (firstbsed) of the referenced job. Both queries run on hbjm_jobhr. The first maps each
 * referenced job id to its boid. The second loads the rows whose id equals those boids. The
 * per-record loop then follows job_id to boid to row, and compares that row's firstbsed with
 * appointdate.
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

public final class AptRmvRelAptDateLaterThanJobEftDateValidator extends AbstractHRBizRuleBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(AptRmvRelAptDateLaterThanJobEftDateValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("appointdate");
        // Loads the appointment date and the job id that validate reads.
        fieldKeySet.add("job_id");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        LOGGER.info("AptRmvRelAptDateLaterThanJobEftDateValidator.validate");
        // The ids only feed the "in" filter below, so repeats or zeros in the list do no harm.
        List<Long> jobIds = Arrays.stream(this.getDataEntities())
                .map(ExtendedDataEntity::getDataEntity)
                .map(val -> val.getLong("job_id"))
                .collect(Collectors.toList());
        HRBaseServiceHelper jobServiceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        DynamicObject[] jobDys = jobServiceHelper.queryOriginalArray("boid,id", new QFilter("id", "in", jobIds).toArray());
        List<Long> jobCurrIds = Arrays.stream(jobDys)
                .map(val -> val.getLong("boid"))
                .collect(Collectors.toList());
        // Maps each queried job id to its boid so the loop can reach the row holding firstbsed.
        Map<Long, Long> jobToJobCurrMap = Arrays.stream(jobDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("boid")));
        DynamicObject[] jobCurrDys = jobServiceHelper.queryOriginalArray("name,id,firstbsed", new QFilter("id", "in", jobCurrIds).toArray());
        // The boid rows are keyed by id for the lookup in the loop.
        Map<Long, DynamicObject> jobCurrMap = Arrays.stream(jobCurrDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            Long jobId = dataEntity.getLong("job_id");
            // Records without a job id are skipped, as are ids with no row or a boid of 0.
            if (jobId == 0) continue;
            Long jobCurrId = jobToJobCurrMap.get(jobId);
            if (jobCurrId == null || jobCurrId == 0) continue;
            DynamicObject jobDy = jobCurrMap.get(jobCurrId);
            if (jobDy != null) {
                Date effectDate = jobDy.getDate("firstbsed");
                Date appointDate = dataEntity.getDate("appointdate");
                // An error is added only when both dates exist and dayBefore puts the appointment
                // before the effective date. Example: appointment day 2 and firstbsed day 4 gives
                // an error.
                if (effectDate != null && appointDate != null && HRDateTimeUtils.dayBefore(appointDate, effectDate)) {
                    this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("任命日期应晚于或等于职位的生效日期。","AptRmvRelAptDateLaterThanJobEftDateValidator_1","hrmp-hrpi-opplugin"));
                }
            }
        }
    }
}
