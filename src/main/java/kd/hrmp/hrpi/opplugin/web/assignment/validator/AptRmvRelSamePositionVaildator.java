/*
 * Checks that the job entered on a record matches the job attached to its chosen position.
 * validate collects all position_id and job_id values and runs two batch queries. One loads
 * positions from hbpm_positionhrf7 with their job's boid; the other loads jobs from hbjm_jobhr
 * with their own boid. Both results are indexed by id, then the two boid values are compared per
 * record. Comparing by boid rather than id lets two rows that share a boid count as the same job.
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
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免岗位职位校验
 */
public final class AptRmvRelSamePositionVaildator extends AbstractValidator {
    private static final Log LOGGER = LogFactory.getLog(AptRmvRelSamePositionVaildator.class);

    @Override
    public Set<String> preparePropertys() {
        final Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("position_id");
        fieldKeySet.add("job_id");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        LOGGER.info("AptRmvRelSamePositionVaildator start");

        final List<Long> positionIds = Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getDataEntity)
                .map(e -> e.getLong("position_id")).collect(Collectors.toList());

        final List<Long> jobIds = Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getDataEntity)
                .map(e -> e.getLong("job_id")).collect(Collectors.toList());

        final HRBaseServiceHelper positionServiceHelper = new HRBaseServiceHelper("hbpm_positionhrf7");
        final HRBaseServiceHelper jobServiceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        // job.boid reads through the position's job reference, giving the value compared with the
        // job row's own boid below.
        final DynamicObject[] positionDys = positionServiceHelper.queryOriginalArray("job.boid,id,name",
                new QFilter("id", "in", positionIds).toArray());

        final DynamicObject[] jobDys = jobServiceHelper.queryOriginalArray("boid,id,name",
                new QFilter("id", "in", jobIds).toArray());

        // 岗位id -> 岗位data
        final Map<Long, DynamicObject> positionMap =
                Arrays.stream(positionDys).collect(Collectors.toMap(d -> d.getLong("id"), d -> d));

        // 职位id -> 职位data
        final Map<Long, DynamicObject> jobMap =
                Arrays.stream(jobDys).collect(Collectors.toMap(d -> d.getLong("id"), d -> d));

        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            final DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            // 岗位id
            final long positionId = dataEntity.getLong("position_id");
            // 职位id
            final long jobId = dataEntity.getLong("job_id");
            // Only records carrying both a position and a job are compared; with either empty
            // there is nothing to check.
            if (positionId == 0L || jobId == 0L) {
                continue;
            }

            final DynamicObject positionDy = positionMap.get(dataEntity.getLong("position_id"));
            final DynamicObject jobDy = jobMap.get(dataEntity.getLong("job_id"));

            // If either id came back without a row from its query, the record is skipped without
            // an error.
            if (positionDy != null && jobDy != null) {
                // Example: a position whose job has boid 8 and a record job with boid 9 raise a
                // fatal error; a record job with boid 8 passes.
                if (positionDy.getLong("job.boid") != jobDy.getLong("boid")) {
                    // %1$s is filled with the position name and %2$s with the job name.
                    super.addFatalErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("岗位“%1$s”的职位与维护的职位“%2$s”不一致。",
                                    "AptRmvRelSamePositionVaildator_1", "hrmp-hrpi-opplugin", positionDy.getString("name"),
                                    jobDy.getString("name")));
                    continue;
                }
            }
        }
        LOGGER.info("AptRmvRelSamePositionVaildator end");
    }
}
