/*
 * Strategy for history-versioned data, chosen when the operation carries hisVersionChangeInfo and
 * the entity has a boid. It groups entities by boid, then loads the added, covered and updated
 * version ids from that option plus any boid not yet among the ids, and regroups the loaded
 * objects. After warming and pre-serializing snapshots, it makes one
 * ChgRecordWriter.writeChgRecord call per boid group. It does not group by employee, so all
 * versions that share a boid go into one record.
 */
package kd.hrmp.hrpi.opplugin.web.chgrecord.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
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
import kd.hr.hbp.common.model.history.HisVersionChangeIdInfo;
import kd.hrmp.hrpi.opplugin.web.chgrecord.helper.ChangeSnapshotService;
import kd.hrmp.hrpi.opplugin.web.chgrecord.helper.ChgRecordHelper;
import kd.hrmp.hrpi.opplugin.web.chgrecord.helper.ChgRecordWriter;

/**
 * 历史版本模型策略
 * <p>处理带 boid 字段、且操作参数包含 hisVersionChangeInfo 的历史模型数据。
 * <p>处理逻辑：
 * <ol>
 *   <li>按 boid 将数据分组</li>
 *   <li>从操作参数中补充历史版本数据（新增/覆盖/更新的版本）</li>
 *   <li>收集所有数据 ID，预加载到快照缓存</li>
 *   <li>预序列化所有数据对象</li>
 *   <li>按 boid 分组写入变动记录</li>
 * </ol>
 *
 */
public class HisModelStrategy extends AbstractModelStrategy {

    @Override
    public boolean supports(OperateOption operateOption, DynamicObject dataEntity) {
        // Both conditions are required; an entity without a boid fails even when the option is
        // present.
        return operateOption.containsVariable("hisVersionChangeInfo")
                && dataEntity.containsProperty("boid");
    }

    @Override
    public void process(DynamicObject[] dataEntities, String operationKey, String opKey,
                        Map<Long, DynamicObject> recordObjMap, OperateOption option,
                        ChangeSnapshotService snapshotService, ChgRecordWriter writer) {
        LOG.info("事务变动记录，处理历史模型数据");
        Map<Long, List<DynamicObject>> dataEntityMap = new HashMap<>(16); // boid -> data entities
        Set<Long> idSet = new HashSet<>(10); // 所有数据的id
        // The type comes from the first entity and is used both for loading versions and for
        // warming snapshots.
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(dataEntities[0].getDynamicObjectType().getName());
        // dataEntityMap and idSet are filled here and extended again by the supplement step, so
        // their contents after this line are not final.
        groupByBoId(dataEntities, dataEntityMap, idSet);
        // 补充历史版本数据
        supplementHisVersionEntities(idSet, dataEntityMap, type, option);
        // 收集所有数据ID，预加载 before / after 快照
        List<Long> allIds = dataEntityMap.values().stream()
                .flatMap(Collection::stream)
                .map(dy -> dy.getLong("id")).collect(Collectors.toList());
        snapshotService.warmUp(allIds, type);
        if ("delete".equals(operationKey)) {
            snapshotService.warmUpAfterObjs(allIds, type);
        }
        // 预序列化
        snapshotService.preSerialize();
        // Only the original entities are pre-serialized.
        snapshotService.preSerializeObjects(dataEntities);
        // 按 boid 分组写入变动记录
        dataEntityMap.forEach((boid, entities) -> {
            // The first entity in the group that has a mapped record supplies it. If none has one,
            // the writer generates a record from the group's first entity.
            DynamicObject recordObj = null;
            // 选取一条数据来获取变动记录
            for (DynamicObject entity : entities) {
                if (recordObjMap.containsKey(entity.getLong("id"))) {
                    recordObj = recordObjMap.get(entity.getLong("id"));
                    break;
                }
            }
            // Example: ids 5 and 6 with boid 1, where only 6 has record R, produce one call
            // holding both entities and R.
            writer.writeChgRecord(entities.toArray(new DynamicObject[0]), operationKey, opKey, recordObj);
        });
    }

    /**
     * 按 boid 分组，并提取所有数据id
     */
    private void groupByBoId(DynamicObject[] dataEntities, Map<Long, List<DynamicObject>> dataEntityMap, Set<Long> idSet) {
        // Appends to existing lists and sets, so it can be called again to merge loaded versions
        // into the same groups.
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            idSet.add(dataEntity.getLong("id"));
            long boId = dataEntity.getLong("boid");
            dataEntityMap.computeIfAbsent(boId, k -> new ArrayList<>(10)).add(dataEntity);
        });
    }

    /**
     * 补充历史版本数据
     * <p>从操作参数中获取新增/覆盖/更新的版本 id，加载对应的历史版本
     */
    private void supplementHisVersionEntities(Set<Long> idSet, Map<Long, List<DynamicObject>> dataEntityMap,
                                               DynamicObjectType type, OperateOption option) {
        // Repeats the supports check, so the method returns without change when called without the
        // option.
        if (!option.containsVariable("hisVersionChangeInfo")) {
            return;
        }
        HisVersionChangeIdInfo hisVersionChangeIdInfo =
                (HisVersionChangeIdInfo) SerializationUtils.fromJsonString(
                        option.getVariableValue("hisVersionChangeInfo"),
                        HisVersionChangeIdInfo.class);
        Set<Long> needSaveHisVersionIds = new HashSet<>(10);
        // Each id list is passed through ChgRecordHelper.filterNewIds with idSet before being
        // added, and the set merges ids shared by the three lists.
        needSaveHisVersionIds.addAll(ChgRecordHelper.filterNewIds(hisVersionChangeIdInfo.getAddVersionIds(), idSet));
        needSaveHisVersionIds.addAll(ChgRecordHelper.filterNewIds(hisVersionChangeIdInfo.getCoverVersionIds(), idSet));
        needSaveHisVersionIds.addAll(ChgRecordHelper.filterNewIds(hisVersionChangeIdInfo.getUpdateVersionIds(), idSet));
        LOG.info("事务变动记录，历史模型新增数据：{}", hisVersionChangeIdInfo.getAddVersionIds());
        LOG.info("事务变动记录，历史模型覆盖数据：{}", hisVersionChangeIdInfo.getCoverVersionIds());
        LOG.info("事务变动记录，历史模型更新数据：{}", hisVersionChangeIdInfo.getUpdateVersionIds());

        // boid 对应的数据不在本次数据中时，一并加载
        dataEntityMap.keySet().forEach(boid -> {
            if (!idSet.contains(boid)) {
                needSaveHisVersionIds.add(boid);
            }
        });

        if (needSaveHisVersionIds.isEmpty()) {
            return;
        }
        // Versions are loaded with the batch's entity type.
        DynamicObject[] hisObjects = BusinessDataServiceHelper.load(needSaveHisVersionIds.toArray(new Long[0]), type);
        if (ObjectUtils.isEmpty(hisObjects)) {
            return;
        }
        // Loaded objects join the boid groups and idSet, so a loaded version whose boid is new
        // forms its own group.
        groupByBoId(hisObjects, dataEntityMap, idSet);
        LOG.info("事务变动记录，历史模型场景，当前所有变动id：{}", idSet);
    }
}
