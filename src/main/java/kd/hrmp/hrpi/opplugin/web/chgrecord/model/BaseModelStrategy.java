/*
 * Fallback strategy for plain base data. It enlarges the batch with the ids listed in the
 * genericEntityModifyExtIds option, warms the snapshot service for every id and pre-serializes. It
 * then relies on the employee grouping in AbstractModelStrategy to drive the writer. The warm-up
 * and serialization calls all run before any write.
 */
package kd.hrmp.hrpi.opplugin.web.chgrecord.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hrmp.hrpi.opplugin.web.chgrecord.helper.ChangeSnapshotService;
import kd.hrmp.hrpi.opplugin.web.chgrecord.helper.ChgRecordWriter;

/**
 * 普通基础资料模型策略
 * <p>兜底策略，始终适用。
 * 处理逻辑：
 * <ol>
 *   <li>根据操作参数 genericEntityModifyExtIds 补充加载数据对象</li>
 *   <li>收集所有数据 ID，预加载到快照缓存</li>
 *   <li>预序列化所有数据对象到缓存</li>
 *   <li>按人员分组写入变动记录</li>
 * </ol>
 */
public class BaseModelStrategy extends AbstractModelStrategy {

    /**
     * Accepts every option and entity without inspecting them.
     */
    @Override
    public boolean supports(OperateOption operateOption, DynamicObject dataEntity) {
        // 兜底策略，始终适用
        return true;
    }

    @Override
    public void process(DynamicObject[] dataEntities, String operationKey, String opKey,
                        Map<Long, DynamicObject> recordObjMap, OperateOption option,
                        ChangeSnapshotService snapshotService, ChgRecordWriter writer) {
        LOG.info("事务变动记录，处理普通基础资料数据");
        // 收集本次操作的数据对象
        List<DynamicObject> dataList = new ArrayList<>(10);
        dataList.addAll(Arrays.asList(dataEntities));
        // The type is taken from the first entity and used both to load extra objects and to warm
        // snapshots, so the batch is treated as a single type.
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(dataEntities[0].getDynamicObjectType().getName());
        // 补充操作参数中指定的数据对象
        supplementBaseDataEntities(dataList, type, recordObjMap, option);
        // 预加载 before / after 快照
        List<Long> allIds = dataList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        snapshotService.warmUp(allIds, type);
        // Only the exact key "delete" warms the after objects, which the writer's non-save path
        // fetches by id.
        if ("delete".equals(operationKey)) {
            snapshotService.warmUpAfterObjs(allIds, type);
        }
        // 预序列化
        snapshotService.preSerialize();
        // Pre-serialization covers only the original entities, not objects added by the supplement
        // step.
        snapshotService.preSerializeObjects(dataEntities);
        // 按人员组装并写入变动记录
        writeChgRecordByEmployee(dataEntities, operationKey, opKey, recordObjMap, dataList, writer);
    }

    /**
     * 补充操作参数中指定的数据对象
     * <p>读取操作参数 genericEntityModifyExtIds 中的 id，
     * 跳过已在 recordObjMap 中的 id，加载其余数据对象并加入数据列表
     */
    private void supplementBaseDataEntities(List<DynamicObject> dataList, DynamicObjectType type,
                                             Map<Long, DynamicObject> recordObjMap, OperateOption option) {
        if (!option.containsVariable("genericEntityModifyExtIds")) {
            return;
        }
        Set<Long> extIdSet = (Set) SerializationUtils.fromJsonString(
                option.getVariableValue("genericEntityModifyExtIds"), Set.class);
        if (ObjectUtils.isEmpty(extIdSet)) {
            return;
        }
        // Ids already present as keys of recordObjMap are dropped. Example: extIds {10, 11, 12}
        // with 11 mapped loads only 10 and 12.
        extIdSet = extIdSet.stream()
                .filter(id -> !recordObjMap.containsKey(id))
                .collect(Collectors.toSet());
        if (!extIdSet.isEmpty()) {
            LOG.info("ChgRecordSaveOp.supplementBaseDataEntities exist extIds：{}", extIdSet);
            DynamicObject[] objs = BusinessDataServiceHelper.load(extIdSet.toArray(new Long[0]), type);
            if (!ObjectUtils.isEmpty(objs)) {
                // Loaded objects are appended to dataList only, so they take part in warm-up and
                // employee grouping but are not in dataEntities.
                dataList.addAll(Arrays.asList(objs));
            }
        }
    }
}
