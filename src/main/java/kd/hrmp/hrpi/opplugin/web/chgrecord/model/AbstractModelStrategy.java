/*
 * Shared grouping step that decides how many writer calls a batch produces and which record object
 * each ChgRecordWriter.writeChgRecord call receives. Subclasses pass the operation's entities, the
 * id-to-record map and a possibly enlarged dataList. This method splits them by employee and then
 * by existing record, and the writer does the snapshot and entry work for each part.
 */
package kd.hrmp.hrpi.opplugin.web.chgrecord.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hrmp.hrpi.opplugin.web.chgrecord.helper.ChgRecordWriter;

/**
 * 变动记录模型策略抽象基类
 * <p>提供按人员分组写入变动记录的通用能力，供各策略子类复用
 *
 */
public abstract class AbstractModelStrategy implements ChgRecordModelStrategy {

    protected static final Log LOG = LogFactory.getLog(AbstractModelStrategy.class);

    /**
     * 按人员分组写入变动记录
     * <p>若数据对象不包含 employee 字段，逐条写入变动记录；
     * 包含时按人员 ID 分组，组内已存在变动记录的数据按变动记录合并写入，
     * 不存在变动记录的数据合并为一次写入
     *
     * @param dataEntities  本次操作的数据对象
     * @param operationKey  操作键
     * @param opKey         生效操作标识（effect / save）
     * @param recordObjMap  数据对象 ID -> 变动记录对象的映射
     * @param dataList      补充后的完整数据对象列表
     * @param writer        变动记录写入器
     */
    protected void writeChgRecordByEmployee(DynamicObject[] dataEntities, String operationKey, String opKey,
                                            Map<Long, DynamicObject> recordObjMap, List<DynamicObject> dataList,
                                            ChgRecordWriter writer) {
        // Only the first entity is checked, so the whole batch is treated alike. In this branch
        // dataList is ignored and each entity gets its own call, with a null record letting the
        // writer generate one.
        if (!dataEntities[0].containsProperty("employee")) { // 不包含人员字段
            for (DynamicObject dataEntity : dataEntities) {
                DynamicObject recordObj = recordObjMap.get(dataEntity.getLong("id"));
                writer.writeChgRecord(new DynamicObject[]{dataEntity}, operationKey, opKey, recordObj);
            }
            return;
        }
        Map<Long, List<DynamicObject>> dataMapByEmployee = new HashMap<>(16); // 按人员分组
        // Grouping reads dataList, so supplemented objects join their employee's groups here.
        dataList.forEach(data -> {
            long empId = data.getLong("employee.id");
            dataMapByEmployee.computeIfAbsent(empId, k -> new ArrayList<>(10)).add(data);
        });
        dataMapByEmployee.forEach((employeeId, entityList) -> {
            // 每个人员的数据对象
            Map<Long, DynamicObject> objOfNotExistChgRecordMap = new HashMap<>(16); // 不存在事务变动记录的数据
            Map<Long, List<DynamicObject>> recordAndDysMap = new HashMap<>(16); // 事务变动和数据对象的映射
            // Example: employee 7 with A and B mapped to record R1 and C unmapped yields two
            // calls, [A, B] with R1 and [C] with null.
            for (DynamicObject entity : entityList) {
                DynamicObject recordObj = recordObjMap.get(entity.getLong("id"));
                if (!HRObjectUtils.isEmpty(recordObj)) {
                    recordAndDysMap.computeIfAbsent(recordObj.getLong("id"), k -> new ArrayList<>(10))
                            .add(entity);
                }
                else {
                    objOfNotExistChgRecordMap.put(entity.getLong("id"), entity);
                }
            }

            // 处理已存在事务变动记录
            recordAndDysMap.forEach((recordId, dys) -> {
                // Every entity in dys maps to the same record id, so the first one's record stands
                // for the whole group.
                DynamicObject recordObj = recordObjMap.get(dys.get(0).getLong("id"));
                writer.writeChgRecord(dys.toArray(new DynamicObject[0]), operationKey, opKey, recordObj);
            });

            // 处理不存在事务变动记录
            if (objOfNotExistChgRecordMap.size() > 0) {
                writer.writeChgRecord(objOfNotExistChgRecordMap.values().toArray(new DynamicObject[0]), operationKey, opKey, null);
            }
        });
    }
}
