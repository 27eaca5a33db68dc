/*
 * Rejects edits to existing employee position-org relation records around post type category 1010
 * when the stored record is primary and its assignment's org type equals
 * EmpPosOrgRelConstants.ORGTYPE_1010. validate runs validatePostTypeCategory. That method takes
 * the records passed to the constructor or, if there are none, queries every stored record of the
 * batch's assignments. Those stored records serve two purposes. They are the original values,
 * looked up by id. Grouped by assignment and orgrelseq, they are also the timelines that
 * validateNoIntervalNoOverlapGroup checks. Before any check runs, getTimelineDataGroup writes each
 * entity's new post type id and category into its stored copy.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import com.google.common.collect.Maps;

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
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.model.timeline.TimelineDataGroup;
import kd.hrmp.hrpi.business.application.service.IEmpPosOrgRelApplicationService;
import kd.hrmp.hrpi.common.constants.attach.EmpPosOrgRelConstants;

public final class EmpPosOrgRelPostTypeCategoryValidator extends AbstractValidator {

    /**
     * Records supplied by the caller; when this is null, validatePostTypeCategory queries them,
     * so both constructors lead to a working check.
     */
    private DynamicObject[] empPosOrgRelDynamicObjects;

    private static final Log LOGGER = LogFactory.getLog(EmpPosOrgRelPostTypeCategoryValidator.class);


    public EmpPosOrgRelPostTypeCategoryValidator() {
    }

    public EmpPosOrgRelPostTypeCategoryValidator(DynamicObject[] empPosOrgRelDynamicObjects) {
        this.empPosOrgRelDynamicObjects = empPosOrgRelDynamicObjects;
    }


    @Override
    public void validate() {
        LOGGER.info("EmpPosOrgRelPostTypeCategoryValidator.validate");
        validatePostTypeCategory();
    }

    @Override
    public Set<String> preparePropertys() {
        // Adds the fields the checks read, so they are loaded on the entities being validated.
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("assignment.id");
        fieldKeySet.add("isprimary");
        fieldKeySet.add("postype.postcategory.id");
        fieldKeySet.add("postype");
        fieldKeySet.add("orgrelseq");
        fieldKeySet.add("postype_id");

        return fieldKeySet;
    }


    private void validatePostTypeCategory() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        DynamicObject[] empPosOrgRelDys = this.empPosOrgRelDynamicObjects;
        if (null == empPosOrgRelDys) {
            empPosOrgRelDys = this.queryEmpPosOrgRelDynamicObjectArray(extendedDataEntities);
        }

        // Indexes the stored records by id; if an id repeats, the first record is kept instead of
        // toMap throwing.
        Map<Long, DynamicObject> empPosOrgRelMap = Arrays.stream(empPosOrgRelDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v1));
        // getTimelineDataGroup writes the new post type ids and categories into these same records,
        // so the stored ones are kept first.
        Map<Long, Long> originalPostTypeIdMap = Arrays.stream(empPosOrgRelDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("postype.id"), (v1, v2) -> v1));
        Map<Long, Long> originalPostTypeCategoryIdMap = Arrays.stream(empPosOrgRelDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("postype.postcategory.id"), (v1, v2) -> v1));
        // Built once before the loop, so every entity is checked against groups that already carry
        // the post type ids of the whole batch.
        Map<String, TimelineDataGroup> timelineDataGroups = this.getTimelineDataGroup(extendedDataEntities, empPosOrgRelDys);

        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            // Only entities loaded from the database that have a stored counterpart are checked;
            // new records and records outside the fetched assignments pass untouched.
            if (dataEntity.getDataEntityState().getFromDatabase() && empPosOrgRelMap.containsKey(dataEntity.getLong("id"))) {

                DynamicObject originalEmpPosOrgRel = empPosOrgRelMap.get(dataEntity.getLong("id"));

                boolean originalIsPrimary = originalEmpPosOrgRel.getBoolean("isprimary");
                long originalOrgTypeId = originalEmpPosOrgRel.getLong("assignment.orgtype.id");

                // The new category comes from the entity, while the old category and the flags
                // come from the stored record as it was loaded. The first branch blocks leaving
                // category 1010. The second branch checks the group when a record enters category
                // 1010.
                long postTypeCategoryId = dataEntity.getLong("postype.postcategory.id");
                // 原任职类型分类为1010
                if (1010L == originalPostTypeCategoryIdMap.get(dataEntity.getLong("id"))) {
                    // 修改了任职类型
                    if (originalPostTypeIdMap.get(dataEntity.getLong("id")) != dataEntity.getLong("postype.id")) {
                        //任职查询的组织分类是行政类，并且主任职
                        if (originalIsPrimary
                                && EmpPosOrgRelConstants.ORGTYPE_1010.equals(originalOrgTypeId)
                                && 1010L != postTypeCategoryId) {
                            LOGGER.info("postTypeCategoryId|{}", postTypeCategoryId);
                            this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("“组织分类为行政类”且“主任职为是”且“任职类型分类为全职任职”的任职经历，不允许修改“任职类型”。",
                                    "EmpPosOrgRelPostTypeCategoryValidator_1",
                                    "hrmp-hrpi-opplugin"));
                        }
                    }
                } else {
                    // 原任职类型分类不为1010
                    if (originalIsPrimary
                            && EmpPosOrgRelConstants.ORGTYPE_1010.equals(originalOrgTypeId)
                            && 1010L == postTypeCategoryId) {
                        // 任职查询的组织分类是行政类，并且主任职
                        if (!validateNoIntervalNoOverlapGroup(dataEntity, timelineDataGroups)) {
                            // Raised when another record in the same assignment and orgrelseq
                            // group has a category other than 1010. For example, if the group
                            // holds the entity's own record 5 and record 6 with a different
                            // category, record 6 makes the check fail.
                            this.addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("“组织分类为行政类”且“主任职为是”且“任职类型分类为全职任职”的任职经历，任职日期必须连续不可间断。",
                                    "EmpPosOrgRelPostTypeCategoryValidator_2",
                                    "hrmp-hrpi-opplugin"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Groups the stored records by the key from getLogicKey. It then copies each entity's
     * postype_id and post category onto the stored record with the same id, but only if that
     * entity has not already failed validation.
     */
    public Map<String, TimelineDataGroup> getTimelineDataGroup(ExtendedDataEntity[] extendedDataEntities, DynamicObject[] empPosOrgRelDys) {
        Map<String, TimelineDataGroup> timeLineDataGroupMap = Maps.newHashMapWithExpectedSize(16);

        for (DynamicObject empPosOrgRelDy : empPosOrgRelDys) {
            String key = this.getLogicKey(empPosOrgRelDy.getLong("assignment.id"), empPosOrgRelDy.getLong("orgrelseq"));
            // getOrDefault together with putIfAbsent stores a new group only for a key's first
            // record; later records are added to the list already in the map.
            TimelineDataGroup dataGroup = timeLineDataGroupMap.getOrDefault(key, new TimelineDataGroup());
            dataGroup.getTimeLineDys().add(empPosOrgRelDy);
            timeLineDataGroupMap.putIfAbsent(key, dataGroup);
        }

        // Ids of entities that have already failed; their post type edits are not copied into the
        // groups.
        Set<Long> falseDataEntityIds = this.getFalseDataEntities().stream().map(falseExtendedDataEntity -> falseExtendedDataEntity.getDataEntity().getLong("id")).collect(Collectors.toSet());

        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {

            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            // Entities are keyed through assignment_id, while stored records use assignment.id;
            // both must yield the same key for an entity to find its group.
            String key = this.getLogicKey(dataEntity.getLong("assignment_id"), dataEntity.getLong("orgrelseq"));
            TimelineDataGroup dataGroup = timeLineDataGroupMap.get(key);

            if (dataGroup == null || CollectionUtils.isEmpty(dataGroup.getTimeLineDys())) {
                continue;
            }

            // 只更新第一条匹配且未校验失败的记录
            for (DynamicObject empPosOrgRelDy : dataGroup.getTimeLineDys()) {
                // Only the stored record with the entity's own id is updated, and the break stops
                // there. If the entity has failed, its match is skipped and nothing is updated.
                if (empPosOrgRelDy.getLong("id") == dataEntity.getLong("id")) {
                    if (falseDataEntityIds.contains(empPosOrgRelDy.getLong("id"))) {
                        continue;
                    }

                    empPosOrgRelDy.set("postype.id", dataEntity.getLong("postype_id"));
                    empPosOrgRelDy.set("postype.postcategory.id", dataEntity.getLong("postype.postcategory.id"));
                    break;
                }
            }
        }

        return timeLineDataGroupMap;
    }

    /**
     * Joins the two values with an underscore; for example, assignment 7 and orgrelseq 2 give
     * "7_2".
     */
    private String getLogicKey(long assignmentId, long orgRelSeq) {
        return assignmentId + "_" + orgRelSeq;
    }

    /**
     * Returns false as soon as any record in the entity's group, other than the one with the
     * entity's id, has a post category other than 1010. An absent or empty group yields true.
     * Dates are not read, so the order of records in the group does not matter.
     */
    private boolean validateNoIntervalNoOverlapGroup(DynamicObject dataEntity, Map<String, TimelineDataGroup> timelineDataGroups) {
        boolean noIntervalNoOverlapGroup = true;

        String key = this.getLogicKey(dataEntity.getLong("assignment_id"), dataEntity.getLong("orgrelseq"));
        TimelineDataGroup timelineDataGroup = timelineDataGroups.get(key);

        if (timelineDataGroup != null && !CollectionUtils.isEmpty(timelineDataGroup.getTimeLineDys())) {
            List<DynamicObject> empPosOrgRelList = timelineDataGroup.getTimeLineDys();
            for (int i = 0; i < empPosOrgRelList.size(); i++) {
                DynamicObject empPosOrgRel = empPosOrgRelList.get(i);
                long postTypeCategoryId = empPosOrgRel.getLong("postype.postcategory.id");
                if (empPosOrgRel.getLong("id") != dataEntity.getLong("id") && 1010L != postTypeCategoryId) {
                    noIntervalNoOverlapGroup = false;
                    LOGGER.info("validateNoIntervalNoOverlapGroup:id={} postTypeId={}", empPosOrgRel.get("id"), postTypeCategoryId);
                    return noIntervalNoOverlapGroup;
                }

            }


        }
        return noIntervalNoOverlapGroup;
    }


    /**
     * Fetches every stored record of each assignment in the batch, not only the edited ones, so
     * whole assignment and orgrelseq groups can be built.
     */
    private DynamicObject[] queryEmpPosOrgRelDynamicObjectArray(ExtendedDataEntity[] extendedDataEntities) {

        Set<Long> assignmentIds = Arrays.stream(extendedDataEntities).map(ExtendedDataEntity::getDataEntity).map(dy -> dy.getLong("assignment_id")).collect(Collectors.toSet());

        return IEmpPosOrgRelApplicationService.getInstance().queryOriginalArray(
                "id,employee.id,assignment.id,assignment.orgtype.id,postype.id,postype.postcategory.id,isprimary,orgrelseq,enddate",
                new QFilter[]{new QFilter("assignment", "in", assignmentIds)});
    }
}
