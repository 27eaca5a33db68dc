/*
 * Checks the orgrelseq value of position records against the other records under the same
 * assignment. validate gathers the comparison records, either the array given to the constructor
 * or a query by the batch's assignment ids, and splits their orgrelseq values into a primary set
 * and a non-primary set per assignment id. It also indexes the batch's new primary records by
 * assignment id. validateEmpPosOrgRelSeq then checks each entity against these structures: a
 * stored record may not change its orgrelseq, and a new record must fit the primary and
 * non-primary split of its assignment.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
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
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpPosOrgRelDomainService;

/**
 * 人员任职序号校验
 */
public final class EmpPosOrgRelSeqValidator extends AbstractValidator {
    /**
     * Records to compare against; it stays null with the no-arg constructor, and validate then
     * queries them itself.
     */
    private DynamicObject[] empPosOrgRelDynamicObjects;

    private static final Log LOG = LogFactory.getLog(EmpPosOrgRelSeqValidator.class);

    public EmpPosOrgRelSeqValidator() {
    }

    /**
     * The given array replaces the query, so it must carry the id, assignment.id, isprimary and
     * orgrelseq fields that validate reads from it.
     */
    public EmpPosOrgRelSeqValidator(DynamicObject[] empPosOrgRelDynamicObjects) {
        this.empPosOrgRelDynamicObjects = empPosOrgRelDynamicObjects;
    }

    @Override
    public Set<String> preparePropertys() {
        // The three added fields are read from every entity in the batch, so they must be loaded
        // before validate runs.
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("assignment.id");
        fieldKeySet.add("isprimary");
        fieldKeySet.add("orgrelseq");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        LOG.info("EmpPosOrgRelSeqValidator.validate");
        // 获取校验对象列表
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        // 未传入任职数据时按组织分配查询
        DynamicObject[] empPosOrgRelDys = this.empPosOrgRelDynamicObjects;
        // Querying by assignment id returns the stored rows of already saved entities, which the
        // modification check compares against.
        if (empPosOrgRelDys == null) {
            empPosOrgRelDys = this.queryEmpPosOrgRelDynamicObjectArray(extendedDataEntities);
        }
        // Records are indexed by primary key; on a duplicate id the first one is kept, so toMap
        // does not throw.
        Map<Long, DynamicObject> empPosOrgRelMap = Arrays.stream(empPosOrgRelDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v1));
        // Both maps are sized to the record count because at most that many assignment ids can
        // occur.
        int length = empPosOrgRelDys.length;
        // 按分配id做key存储
        Map<Long, Set<Integer>> primaryOrgRelSeqMap = new HashMap<>(length);
        // Each assignment id maps to the orgrelseq values used by its non-primary records, and the
        // map above holds those of primary records. For example, rows (A, primary, 1) and (A,
        // non-primary, 2) give primary A to {1} and non-primary A to {2}.
        Map<Long, Set<Integer>> noPrimaryOrgRelSeqMap = new HashMap<>(length);
        for (DynamicObject empPosOrgRelDy : empPosOrgRelDys) {
            long assignmentId = empPosOrgRelDy.getLong("assignment.id");
            boolean isPrimary = empPosOrgRelDy.getBoolean("isprimary");
            int orgRelSeq = empPosOrgRelDy.getInt("orgrelseq");
            if (isPrimary) {
                primaryOrgRelSeqMap.computeIfAbsent(assignmentId, (k) -> new HashSet<>(16)).add(orgRelSeq);
            } else {
                noPrimaryOrgRelSeqMap.computeIfAbsent(assignmentId, (k) -> new HashSet<>(16)).add(orgRelSeq);
            }
        }
        // 按分配id做key存储当前校验的任职新记录的组织分配下
        Map<Long, DynamicObject> newCurPrimaryDyMap = Arrays.stream(extendedDataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .filter(dataEntity -> !dataEntity.getDataEntityState().getFromDatabase() && dataEntity.getBoolean("isprimary"))
                .collect(Collectors.toMap(dy -> dy.getLong("assignment.id"), dy -> dy, (v1, v2) -> v1));
        // 校验
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            // All maps are built before any entity is checked, so every check sees the whole batch
            // and the stored records.
            this.validateEmpPosOrgRelSeq(extendedDataEntity, empPosOrgRelMap,
                    primaryOrgRelSeqMap, noPrimaryOrgRelSeqMap, newCurPrimaryDyMap);
        }
    }

    /**
     * Stored entities are checked only for an unchanged orgrelseq. New entities are checked by
     * their isprimary flag against the per-assignment sets and against the new primary records in
     * the batch.
     */
    private void validateEmpPosOrgRelSeq(ExtendedDataEntity extendedDataEntity,
                                         Map<Long, DynamicObject> empPosOrgRelMap,
                                         Map<Long, Set<Integer>> primaryOrgRelSeqMap,
                                         Map<Long, Set<Integer>> noPrimaryOrgRelSeqMap,
                                         Map<Long, DynamicObject> newCurPrimaryDyMap) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        // An entity loaded from the database is an update, so only the modification rule applies
        // to it.
        if (dataEntity.getDataEntityState().getFromDatabase()) {
            Long pkId = dataEntity.getLong("id");
            DynamicObject empPosOrgRelDy = empPosOrgRelMap.get(pkId);
            // 已存在的任职记录
            if (empPosOrgRelDy != null) {
                Long pkIdFromDatabase = empPosOrgRelDy.getLong("id");
                int orgRelSeqFromDatabase = empPosOrgRelDy.getInt("orgrelseq");
                // 任职序号不允许修改
                if (pkId.equals(pkIdFromDatabase) && dataEntity.getInt("orgrelseq") != orgRelSeqFromDatabase) {
                    // A fatal error is added when the saved orgrelseq differs from the stored one;
                    // the message shows the stored value.
                    addFatalErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("该任职序号%1$s不允许修改。",
                                    "EmpPosOrgRelSeqValidator_5", "hrmp-hrpi-opplugin", orgRelSeqFromDatabase));
                }
            } else {
                // A stored entity missing from the comparison records is only logged, and no error
                // is raised.
                LOG.info("validateEmpPosOrgRelSeq empPosOrgRelDy is null");
            }
        } else {
            // New entity: its orgrelseq is judged against the sets of its own assignment.
            Long assignmentId = dataEntity.getLong("assignment.id");
            boolean isPrimary = dataEntity.getBoolean("isprimary");
            int orgRelSeq = dataEntity.getInt("orgrelseq");
            Set<Integer> noPrimaryOrgRelSeq = noPrimaryOrgRelSeqMap.get(assignmentId);
            Set<Integer> primaryOrgRelSeq = primaryOrgRelSeqMap.get(assignmentId);
            // A new primary record is checked only when its assignment already has primary
            // records, so the first primary record of an assignment passes with any orgrelseq.
            if (isPrimary) {
                if (!CollectionUtils.isEmpty(primaryOrgRelSeq)) {
                    // 已存在主任职记录时，校验新增主任职的任职序号
                    if (!CollectionUtils.isEmpty(noPrimaryOrgRelSeq) && noPrimaryOrgRelSeq.contains(orgRelSeq)) {
                        // A new primary record may not reuse a number held by a non-primary
                        // record. Example: non-primary {2} and a new primary with 2 gives this
                        // error.
                        addFatalErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("任职序号%1$s下，不允许新增主任职为是的任职记录。",
                                        "EmpPosOrgRelSeqValidator_1", "hrmp-hrpi-opplugin", orgRelSeq));
                    } else if (orgRelSeq > 0 && !CollectionUtils.isEmpty(primaryOrgRelSeq)
                            && !primaryOrgRelSeq.contains(orgRelSeq)) {
                        // A positive number that no existing primary record uses is rejected,
                        // while 0 or a negative value passes. Example: primary {1} and a new
                        // primary with 3 gives this error.
                        addFatalErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("当前组织分配下不存在任职序号%1$s。",
                                        "EmpPosOrgRelSeqValidator_2", "hrmp-hrpi-opplugin", orgRelSeq));
                    }
                }
            } else {
                // 若不存在组织分配下主任职=是的记录，则不允许新增主任职为否的记录
                if (CollectionUtils.isEmpty(primaryOrgRelSeq)) {
                    // 若与当前校验的任职新记录的组织分配下，至少存在一条“组织分配下主任职=是”的记录，则允许新增主任职为否的记录
                    if (newCurPrimaryDyMap.get(assignmentId) == null) {
                        // With no stored primary record, a new non-primary record passes only if
                        // the same batch adds a new primary record for that assignment.
                        addFatalErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("当前组织分配下，至少存在一条“组织分配下主任职=是”的记录。",
                                        "EmpPosOrgRelSeqValidator_3", "hrmp-hrpi-opplugin"));
                    }
                } else if (primaryOrgRelSeq.contains(orgRelSeq)) {
                    // A new non-primary record may not reuse a number held by a primary record.
                    // Example: primary {1} and a new non-primary with 1 gives this error.
                    addFatalErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("任职序号%1$s下，不允许新增主任职为否的的任职记录。",
                                    "EmpPosOrgRelSeqValidator_4", "hrmp-hrpi-opplugin", orgRelSeq));
                } else if (orgRelSeq > 0 && !CollectionUtils.isEmpty(noPrimaryOrgRelSeq) &&
                        !noPrimaryOrgRelSeq.contains(orgRelSeq)) {
                    // A positive number absent from a non-empty non-primary set is rejected.
                    // Example: primary {1}, non-primary {2, 3} and a new non-primary with 4 gives
                    // this error; with an empty non-primary set, 4 would pass.
                    addFatalErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("当前组织分配下不存在任职序号%1$s。",
                                    "EmpPosOrgRelSeqValidator_2", "hrmp-hrpi-opplugin", orgRelSeq));
                }
            }
        }
    }

    private DynamicObject[] queryEmpPosOrgRelDynamicObjectArray(ExtendedDataEntity[] extendedDataEntities) {
        // Duplicate assignment ids collapse in the set, so each assignment is queried once.
        Set<Long> assignmentIds = Arrays.stream(extendedDataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .map(dy -> dy.getLong("assignment.id"))
                .collect(Collectors.toSet());
        // Loads every stored record whose assignment is in the batch, with only the five listed
        // fields.
        return IEmpPosOrgRelDomainService.getInstance().queryOriginalArray(
                "id,employee.id,assignment.id,isprimary,orgrelseq",
                new QFilter[]{
                        new QFilter("assignment", "in", assignmentIds)
                });
    }
}
