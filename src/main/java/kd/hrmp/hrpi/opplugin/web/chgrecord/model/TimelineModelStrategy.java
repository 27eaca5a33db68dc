/*
 * Strategy for timeline data, chosen when the operation carries timelineDeleteIds and the entity
 * has an employee. A timeline save removes the stored rows that the saved periods cover, and the
 * option names their ids as a JSON list. Those rows are gone from the operation's transaction, so
 * they are read as committed before it (ChangeSnapshotService.warmUp) and handed to the writer,
 * which appends each to the record of its employee as a deletion. The operation's own entities
 * then go through the steps of BaseModelStrategy.
 */
package kd.hrmp.hrpi.opplugin.web.chgrecord.model;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.hrmp.hrpi.opplugin.web.chgrecord.helper.ChangeSnapshotService;
import kd.hrmp.hrpi.opplugin.web.chgrecord.helper.ChgRecordWriter;

/**
 * 时间线模型策略
 * <p>处理带 employee 字段、且操作参数包含 timelineDeleteIds 的时间线数据。
 * <p>处理逻辑：
 * <ol>
 *   <li>按操作前已提交的数据加载时间线保存删除的数据，交给写入器</li>
 *   <li>其余同普通基础资料模型策略，删除的数据作为同一人员的删除明细写入</li>
 * </ol>
 */
public class TimelineModelStrategy extends BaseModelStrategy {

    @Override
    public boolean supports(OperateOption operateOption, DynamicObject dataEntity) {
        // Deletions are appended per employee, so an entity without employee is left to the base
        // strategy.
        return operateOption.containsVariable("timelineDeleteIds")
                && dataEntity.containsProperty("employee");
    }

    @Override
    public void process(DynamicObject[] dataEntities, String operationKey, String opKey,
                        Map<Long, DynamicObject> recordObjMap, OperateOption option,
                        ChangeSnapshotService snapshotService, ChgRecordWriter writer) {
        LOG.info("事务变动记录，处理时间线模型数据");
        // 时间线删除的数据在本事务中已不存在，warmUp 在新事务中读取操作前已提交的数据
        Long[] deleteIds = (Long[]) SerializationUtils.fromJsonString(option.getVariableValue("timelineDeleteIds"), Long[].class);
        LOG.info("事务变动记录，时间线删除数据：{}", Arrays.toString(deleteIds));
        snapshotService.warmUp(Arrays.asList(deleteIds),
                EntityMetadataCache.getDataEntityType(dataEntities[0].getDynamicObjectType().getName()));
        writer.setDeleteObjs(snapshotService.getBeforeObjects(deleteIds));
        super.process(dataEntities, operationKey, opKey, recordObjMap, option, snapshotService, writer);
    }
}
