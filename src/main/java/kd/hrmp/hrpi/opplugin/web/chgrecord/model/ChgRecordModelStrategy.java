package kd.hrmp.hrpi.opplugin.web.chgrecord.model;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrpi.opplugin.web.chgrecord.helper.ChangeSnapshotService;
import kd.hrmp.hrpi.opplugin.web.chgrecord.helper.ChgRecordWriter;

/**
 * 变动记录模型处理策略接口
 * <p>根据数据对象的类型和操作参数，将变动记录写入动作委派给对应的策略实现。
 * 是否适用通过 {@link #supports} 判断
 *
 */
public interface ChgRecordModelStrategy {

    /**
     * 判断当前策略是否适用于本次操作的数据
     * @param operateOption 操作参数，可读取历史版本变更信息等上下文
     * @param dataEntity  数据对象，可检查 boid 等标识字段
     * @return true 表示当前策略可处理，false 表示跳过
     */
    boolean supports(OperateOption operateOption, DynamicObject dataEntity);

    /**
     * 执行变动记录写入的完整流程
     * <p>包括：数据补充、id 列表收集、快照预热、序列化、分组写入等
     *
     * @param dataEntities 本次操作的数据对象
     * @param operationKey 操作键
     * @param opKey 生效操作标识（effect / save）
     * @param recordObjMap 数据对象 ID -> 变动记录对象映射
     * @param option 操作参数
     * @param snapshotService 快照缓存服务
     * @param writer 变动记录写入器
     */
    void process(DynamicObject[] dataEntities,
                 String operationKey,
                 String opKey,
                 Map<Long, DynamicObject> recordObjMap,
                 OperateOption option,
                 ChangeSnapshotService snapshotService,
                 ChgRecordWriter writer);
}
