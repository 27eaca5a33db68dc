/*
 * Builds change-record data from before and after snapshots of changed data objects, and holds it
 * per opKey until flush submits it. writeChgRecord resolves or generates the record object and
 * picks the save or delete path by operationKey. Both paths read before snapshots by id from
 * ChangeSnapshotService and merge deleteObjs into them, then dispatchToEntries turns each snapshot
 * pair into entries. The effect opKey holds the whole record with entries appended to its
 * entryentity, while the save opKey holds standalone entry entities. setDeleteObjs must run before
 * writeChgRecord for deletions to be merged, and flush is the last call.
 */
package kd.hrmp.hrpi.opplugin.web.chgrecord.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 事务变动记录写入器
 * <p>负责根据变动前/变动后快照生成变动记录条目，按操作暂存，
 * 并在 flush 阶段逐操作批量执行。
 *
 */
public class ChgRecordWriter
{

    private static final Log LOG = LogFactory.getLog(ChgRecordWriter.class);

    /** 按操作暂存的待提交变动记录 */
    private final Map<String, Set<DynamicObject>> pendingOps = new ConcurrentHashMap<>(16);

    /** 变动快照服务，供写入时获取 before/after 快照 */
    private final ChangeSnapshotService snapshotService;

    /** 本次操作删除的数据对象 */
    private DynamicObject[] deleteObjs;

    public ChgRecordWriter(ChangeSnapshotService snapshotService)
    {
        this.snapshotService = snapshotService;
    }

    public void setDeleteObjs(DynamicObject[] deleteObjs)
    {
        this.deleteObjs = deleteObjs;
    }

    /**
     * 写入事务变动记录主入口
     * @param dataEntities    本次操作的数据对象
     * @param operationKey    操作键（"save" 走保存流程，其余走删除流程）
     * @param opKey           生效操作标识（"effect" / "save"）
     * @param recordObj       预生成的变动记录对象，可为 null
     */
    public void writeChgRecord(DynamicObject[] dataEntities, String operationKey, String opKey, DynamicObject recordObj)
    {
        // dataEntities must be non-empty. Without a supplied record, one is generated from the
        // first element only, and if generation yields null nothing is written or held.
        if (recordObj == null) {
            recordObj = ChgRecordHelper.generateChgRecord(dataEntities[0]);
        }
        if (recordObj == null) {
            return;
        }
        // Only the exact key "save" takes the save path; any other value, null included, takes the
        // delete path.
        if ("save".equals(operationKey)) {
            doWriteBySave(dataEntities, recordObj, opKey);
        }
        else {
            doWriteByDelete(dataEntities, recordObj, opKey);
        }
    }

    /**
     * Save 操作的写入流程：获取变动前/变动后快照后按 opKey 分派条目
     */
    private void doWriteBySave(DynamicObject[] dataEntities, DynamicObject recordObj, String opKey)
    {
        Long[] ids = Arrays.stream(dataEntities).map(de -> de.getLong("id")).toArray(Long[]::new);
        Map<Long, DynamicObject> entityMap = ChgRecordHelper.toDynamicObjectMap(dataEntities);
        long employeeId = recordObj.getLong("employee.id");
        Map<Long, String> beforeMap = snapshotService.getBeforeSnapshot(ids);
        snapshotService.appendDeleteObjsToBeforeSnapshot(deleteObjs, beforeMap, entityMap, employeeId);
        // On save, the after snapshot comes from the in-memory entities passed in, not from a
        // reload.
        Map<Long, String> afterMap = snapshotService.getAfterSnapshot(dataEntities);
        dispatchToEntries(recordObj, beforeMap, afterMap, entityMap, opKey);
    }

    /**
     * Delete 操作的写入流程：after 快照由快照服务按 id 重新获取的数据对象生成
     */
    private void doWriteByDelete(DynamicObject[] dataEntities, DynamicObject recordObj, String opKey)
    {
        Long[] ids = Arrays.stream(dataEntities).map(de -> de.getLong("id")).toArray(Long[]::new);
        Map<Long, DynamicObject> entityMap = ChgRecordHelper.toDynamicObjectMap(dataEntities);
        long employeeId = recordObj.getLong("employee.id");
        Map<Long, String> beforeMap = snapshotService.getBeforeSnapshot(ids);
        snapshotService.appendDeleteObjsToBeforeSnapshot(deleteObjs, beforeMap, entityMap, employeeId);
        // On delete, the after state is whatever objects the snapshot service returns for the same
        // ids. Ids that get no after snapshot become before-only entries downstream.
        DynamicObject[] afterEntities = snapshotService.getAfterObjects(ids);
        Map<Long, String> afterMap = snapshotService.getAfterSnapshot(afterEntities);
        dispatchToEntries(recordObj, beforeMap, afterMap, entityMap, opKey);
    }

    /**
     * 根据 opKey 将快照分派到 effect 或 save 的条目写入逻辑
     */
    private void dispatchToEntries(DynamicObject recordObj, Map<Long, String> beforeMap,
                                   Map<Long, String> afterMap, Map<Long, DynamicObject> entityMap, String opKey)
    {
        // Any opKey other than "effect" or "save" writes and holds nothing.
        if ("effect".equals(opKey)) {
            writeByEffect(recordObj, beforeMap, afterMap, entityMap, opKey);
        }
        else if ("save".equals(opKey)) {
            writeBySave(opKey, recordObj, entityMap, beforeMap, afterMap);
        }
    }

    /**
     * EFFECT opKey：为每条数据在变动记录的分录中填充 before/after 条目，并暂存整条变动记录
     */
    private void writeByEffect(DynamicObject recordObj, Map<Long, String> beforeMap,
                               Map<Long, String> afterMap, Map<Long, DynamicObject> entityMap, String opKey)
    {
        DynamicObjectCollection entryCollection = recordObj.getDynamicObjectCollection("entryentity");
        if (beforeMap.size() > 0) {
            // Two passes. Each before id gets one entry, paired with its after snapshot when that
            // is non-blank, and the id is removed from afterMap, so the second pass sees only ids
            // that exist only after. Example: before {1,2} and after {2,3} give entries 1 (before
            // only), 2 (both) and 3 (after only). Ids missing from entityMap are skipped in both
            // passes.
            beforeMap.forEach((id, jsonStr) -> {
                if (entityMap.get(id) == null) {
                    return;
                }
                if (afterMap != null && StringUtils.isNotBlank(afterMap.get(id))) {
                    ChgRecordHelper.fillEntry(entryCollection.addNew(), beforeMap.get(id), afterMap.get(id), entityMap.get(id));
                }
                else {
                    ChgRecordHelper.fillEntry(entryCollection.addNew(), beforeMap.get(id), null, entityMap.get(id));
                }
                if (afterMap != null) {
                    // This removal is what keeps id 2 in the example above from getting a second,
                    // after-only entry.
                    afterMap.remove(id);
                }
            });
        }
        if (afterMap != null && afterMap.size() > 0) {
            afterMap.forEach((id, jsonStr) -> {
                if (entityMap.get(id) == null) {
                    return;
                }
                ChgRecordHelper.fillEntry(entryCollection.addNew(), null, afterMap.get(id), entityMap.get(id));
            });
        }
        // The record is held even when neither pass added an entry.
        pendingOps.computeIfAbsent(opKey, k -> ConcurrentHashMap.newKeySet(10)).add(recordObj);
    }

    /**
     * SAVE opKey：为每条数据生成独立的条目实体，并暂存这些条目实体
     */
    private void writeBySave(String opKey, DynamicObject recordObj, Map<Long, DynamicObject> entityMap,
                             Map<Long, String> beforeMap, Map<Long, String> afterMap)
    {
        // Same two-pass pairing as writeByEffect, but each pair becomes a separate entity built
        // against recordObj, and a null result from generateEntryEntity is dropped.
        List<DynamicObject> entryEntities = new ArrayList<>(10);
        if (beforeMap.size() > 0) {
            beforeMap.forEach((id, jsonStr) -> {
                if (entityMap.get(id) == null) {
                    return;
                }
                DynamicObject entryEntity;
                if (afterMap != null && StringUtils.isNotBlank(afterMap.get(id))) {
                    entryEntity = ChgRecordHelper.generateEntryEntity(beforeMap.get(id), afterMap.get(id), entityMap.get(id), recordObj);
                }
                else {
                    entryEntity = ChgRecordHelper.generateEntryEntity(beforeMap.get(id), null, entityMap.get(id), recordObj);
                }
                if (afterMap != null) {
                    afterMap.remove(id);
                }
                if (entryEntity != null) {
                    entryEntities.add(entryEntity);
                }
            });
        }
        if (afterMap != null && afterMap.size() > 0) {
            afterMap.forEach((id, jsonStr) -> {
                if (entityMap.get(id) == null) {
                    return;
                }
                DynamicObject entryEntity = ChgRecordHelper.generateEntryEntity(null, afterMap.get(id), entityMap.get(id), recordObj);
                if (entryEntity != null) {
                    entryEntities.add(entryEntity);
                }
            });
        }
        // Nothing is held when every pair was skipped or produced null, so no empty key is
        // created.
        if (ObjectUtils.isEmpty(entryEntities)) {
            return;
        }
        pendingOps.computeIfAbsent(opKey, k -> ConcurrentHashMap.newKeySet(10)).addAll(entryEntities);
    }

    /**
     * 刷新所有暂存数据：逐操作批量执行
     */
    public void flush(OperateOption operateOption)
    {
        // 批量提交数据
        this.pendingOps.forEach((op, dataSet) -> {
            // One timed local operation per held opKey, with all of that key's objects in a single
            // array. The log reports the count and the elapsed nanoseconds.
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            OperationServiceImpl operationService = new OperationServiceImpl();
            // pendingOps keeps its contents after this call, so a second flush on the same writer
            // submits the same objects again.
            operationService.localInvokeOperation(op, dataSet.toArray(new DynamicObject[0]), operateOption);
            stopWatch.stop();
            LOG.info("事务变动记录，操作：{}，数量：{}，耗时：{}", op, dataSet.size(), stopWatch.getNanoTime());
        });
    }
}
