/*
 * Static helpers that build unsaved change record rows for hpfs_chgrecord and their entry rows for
 * hpfs_chgrecordentry. generateChgRecord fills the header from the operated entity, including
 * employee, name and number where these can be found. generateEntryEntity or fillEntry then fill
 * an entry from the entity and its before and after JSON. Which of the two strings are stored is
 * decided by which of them is null, and two small collection utilities support callers that match
 * entities by id.
 */
package kd.hrmp.hrpi.opplugin.web.chgrecord.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 负责变动记录的静态方法操作
 **/
public final class ChgRecordHelper {

    private static final HRBaseServiceHelper CHG_RECORD_SERVICE_HELPER = new HRBaseServiceHelper("hpfs_chgrecord");
    private static final HRBaseServiceHelper CHG_RECORD_ENTRY_SERVICE_HELPER = new HRBaseServiceHelper("hpfs_chgrecordentry");

    private ChgRecordHelper() {
    }

    /**
     * 创建未保存的变动记录dy
     *
     * @param entityObj 当前操作的实体
     * @return {@link DynamicObject}
     */
    public static DynamicObject generateChgRecord(DynamicObject entityObj) {
        DynamicObject recordObj = CHG_RECORD_SERVICE_HELPER.generateEmptyDynamicObject();
        setCommonProperties(recordObj, entityObj);
        return recordObj;
    }

    /**
     * 设置变动记录dy基础字段
     *
     * @param recordObj 变动记录dy
     * @param entityObj 当前操作的实体
     */
    public static void setCommonProperties(DynamicObject recordObj, DynamicObject entityObj) {
        // Header values are fixed constants plus the request trace id, the entity type name as
        // billsource and the current date; nothing here saves the record.
        recordObj.set("chgaction", 201240L);
        recordObj.set("chgcategory", 1240L);
        recordObj.set("datastatus", "1");
        recordObj.set("traceid", RequestContext.get().getTraceId());
        recordObj.set("billsource", entityObj.getDataEntityType().getName());
        recordObj.set("effecttime", HRDateTimeUtils.curDate());

        // Entities without an employee property get employee data only when they are hrpi_employee
        // themselves; any other type leaves employee, name and number unset.
        if (!entityObj.containsProperty("employee")) {
            // 人员实体本身，从自身赋值人员信息
            if ("hrpi_employee".equals(entityObj.getDynamicObjectType().getName())) {
                setEmployeeInfoBySelf(recordObj, entityObj);
            }
            return;
        }
        DynamicObject employee = entityObj.getDynamicObject("employee");
        // A null employee leaves only the common fields set.
        if (employee == null) {
            return;
        }
        recordObj.set("employee", employee);
        if (employee.containsProperty("name")) {
            recordObj.set("name", employee.getString("name"));
        }
        if (employee.containsProperty("empnumber")) {
            recordObj.set("number", employee.getString("empnumber"));
        }
    }

    /**
     * 从人员实体自身赋值人员信息
     *
     * @param recordObj 变动记录dy
     * @param entityObj 当前操作的实体
     */
    private static void setEmployeeInfoBySelf(DynamicObject recordObj, DynamicObject entityObj) {
        // The employee reference is taken from boid of the employee row itself, not from its id.
        recordObj.set("employee", entityObj.get("boid"));
        if (entityObj.containsProperty("name")) {
            recordObj.set("name", entityObj.getString("name"));
        }
        if (entityObj.containsProperty("empnumber")) {
            recordObj.set("number", entityObj.getString("empnumber"));
        }
    }

    /**
     * 创建未保存的变动记录明细dy，并根据存在的json值，进行日志变更模式的判断
     *
     * @param beforeJson 操作前的json对象
     * @param afterJson  操作后的json对象
     * @param entity     当前操作的实体
     * @param recordObj  变动记录dy
     * @return {@link DynamicObject}
     */
    public static DynamicObject generateEntryEntity(String beforeJson,
                                                    String afterJson,
                                                    DynamicObject entity,
                                                    DynamicObject recordObj) {
        if (entity == null) {
            return null;
        }
        DynamicObject entry = CHG_RECORD_ENTRY_SERVICE_HELPER.generateEmptyDynamicObject();
        // This links the entry to its header; fillEntry leaves chgrecord as it is.
        entry.set("chgrecord", recordObj);
        fillEntryFields(entry, beforeJson, afterJson, entity);
        return entry;
    }

    /**
     * 填充变动记录明细dy，并根据存在的json值，进行日志变更模式的判断
     *
     * @param entry      变动记录明细dy
     * @param beforeJson 操作前的json对象
     * @param afterJson  操作后的json对象
     * @param entity     当前操作的实体
     */
    public static void fillEntry(DynamicObject entry,
                                 String beforeJson,
                                 String afterJson,
                                 DynamicObject entity) {
        if (entity == null) {
            return;
        }
        fillEntryFields(entry, beforeJson, afterJson, entity);
    }

    /**
     * 填充变动记录明细字段，并根据存在的json值，进行日志变更模式的判断
     *
     * @param entry      变动记录明细dy
     * @param beforeJson 操作前的json对象
     * @param afterJson  操作后的json对象
     * @param entity     当前操作的实体
     */
    private static void fillEntryFields(DynamicObject entry,
                                        String beforeJson,
                                        String afterJson,
                                        DynamicObject entity) {
        entry.set("chgentity", entity.getDynamicObjectType().getName());
        entry.set("dataid", entity.getLong("id"));
        insertAssignment(entry, entity);
        // 日志变更模式判断，前/后json都非空，为更新；仅前json非空，为删除；前json为空，为新增
        String chgMode = getChgMode(beforeJson, afterJson);
        entry.set("chgmode", chgMode);
        switch (chgMode) {
            case "0":
                // 赋值后置json对象字段
                entry.set("dataafter", truncate(afterJson));
                entry.set("dataafter_tag", afterJson);
                break;
            case "2":
                // 赋值前置json对象字段
                entry.set("databefore", truncate(beforeJson));
                entry.set("databefore_tag", beforeJson);
                break;
            case "1":
                // 赋值前后置json对象字段
                entry.set("databefore", truncate(beforeJson));
                entry.set("databefore_tag", beforeJson);
                entry.set("dataafter", truncate(afterJson));
                entry.set("dataafter_tag", afterJson);
                break;
            default:
                // 无法识别变更模式，暂不赋值json字段
                break;
        }
    }

    /**
     * 日志变更模式判断，前/后json都非空，为更新；仅前json非空，为删除；前json为空，为新增
     *
     * @param beforeJson 操作前的json对象
     * @param afterJson  操作后的json对象
     * @return {@link String}
     */
    private static String getChgMode(String beforeJson, String afterJson) {
        if (beforeJson == null) {
            return "0";
        }
        if (afterJson == null) {
            return "2";
        }
        return "1";
    }

    /**
     * 截取指定长度的字符串
     */
    private static String truncate(String str) {
        if (str == null) {
            return null;
        }
        // Strings of 200 characters or fewer are returned unchanged; longer ones keep their first
        // 200 characters.
        return str.length() > 200 ? str.substring(0, 200) : str;
    }


    /**
     * 更新 assignment 字段
     *
     * @param entry  变动表单的Entry对象
     * @param entity 待处理的实体数据结构
     */
    private static void insertAssignment(DynamicObject entry, DynamicObject entity) {
        // 实体可能无 assignment 字段
        if (entity == null || !entity.containsProperty("assignment") || entity.getDynamicObject("assignment") == null) {
            return;
        }
        // Only the assignment id is stored on the entry, not the object.
        entry.set("assignment", entity.getDynamicObject("assignment").getLong("id"));
    }

    public static Map<Long, DynamicObject> toDynamicObjectMap(DynamicObject[] dataEntities) {
        Map<Long, DynamicObject> objectMap = new HashMap<>(16);
        if (ObjectUtils.isEmpty(dataEntities)) {
            return objectMap;
        }
        // putIfAbsent keeps the first entity when two share an id.
        Arrays.stream(dataEntities).forEach(de -> objectMap.putIfAbsent(de.getLong("id"), de));
        return objectMap;
    }

    // 过滤新的 ID
    public static List<Long> filterNewIds(List<Long> idList, Set<Long> existingIdSet) {
        // Returns a new list in idList order; an empty idList gives an immutable empty list, and
        // existingIdSet must be non-null whenever idList has elements.
        if (ObjectUtils.isEmpty(idList)) {
            return Collections.emptyList();
        }
        return idList.stream()
                .filter(id -> !existingIdSet.contains(id))
                .collect(Collectors.toList());
    }
}
