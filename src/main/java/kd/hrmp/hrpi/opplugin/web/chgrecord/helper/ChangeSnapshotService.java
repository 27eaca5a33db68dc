/*
 * Holds per-operation caches, keyed by id, of entity rows as they were before and after a change,
 * together with their JSON serializations. Callers first warm the caches with warmUp and
 * warmUpAfterObjs, may then pre-serialize in bulk, and finally read snapshots, which reuse any
 * cached string before serializing anew. Every serialization passes the field blacklist read from
 * the hpfs_chgrecord.fieldblacklist business parameter once, when the instance is created. Once an
 * id has a cached row or string, this class never reloads or re-serializes it.
 */
package kd.hrmp.hrpi.opplugin.web.chgrecord.helper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.util.hpfs.chgrecord.serialization.CustomDynamicObjectJsonSerializer;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hrmp.hrpi.business.domain.config.IDevParamConfigDomainService;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 管理快照序列化、缓存逻辑
 */
public class ChangeSnapshotService {

    private static final Log LOG = LogFactory.getLog(ChangeSnapshotService.class);
    // 缓存
    private final Map<Long, DynamicObject> beforeObjCache = new NullableConcurrentHashMap(16);//更新前实体数据缓存
    private final Map<Long, String> beforeSerializeCache = new ConcurrentHashMap<>(16);//更新前的序列化字符串
    private final Map<Long, String> afterSerializeCache = new ConcurrentHashMap<>(16);//更新后的序列化字符串
    private final Map<Long, DynamicObject> afterObjCache = new NullableConcurrentHashMap(16);//更新后的实体数据缓存

    // 私有化字段黑名单配置
    private final String privacyPropJson = IDevParamConfigDomainService.getInstance().queryBusinessValueByBusinessKey("hpfs_chgrecord.fieldblacklist");

    /**
     * 加载“更新前”实体数据
     */
    public void warmUp(Collection<Long> ids, DynamicObjectType type) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // Only ids not yet cached are loaded, so repeated calls with overlapping ids cost no extra
        // query for the ids already seen.
        Long[] missIds = ids.stream()
                .filter(id -> !beforeObjCache.containsKey(id))
                .toArray(Long[]::new);
        if (missIds.length == 0) {
            return;
        }

        // The load runs in a new transaction of its own. If it throws, the error is logged, the
        // transaction is rolled back and dys stays null, so every missing id is cached as null and
        // is not retried.
        TXHandle tx = TX.requiresNew();
        DynamicObject[] dys = null;
        try {
            dys = BusinessDataServiceHelper.load(missIds, type);
            tx.commit();
        } catch (Exception exception) {
            LOG.error("ChangeSnapshotService.warmUp", exception);
            tx.markRollback();
        } finally {
            tx.close();
        }

        Map<Long, DynamicObject> dyMap = new HashMap<>(16);
        if (HRArrayUtils.isNotEmpty(dys)) {
            Arrays.stream(dys).forEach(dy -> dyMap.put(dy.getLong("id"), dy));
        }

        // Every requested id gets an entry, null when the load returned no row for it.
        Arrays.stream(missIds)
                .forEach(id -> beforeObjCache.put(id, dyMap.getOrDefault(id, null)));

    }

    /**
     * 加载“更新后” 的实体数据行
     *
     * @param ids       实体的 id 集合
     * @param type      实体类型信息
     */
    public void warmUpAfterObjs(Collection<Long> ids, DynamicObjectType type) {

        if (ids == null || ids.isEmpty()) {
            return;
        }
        Long[] queryIds = ids.stream()
                .filter(id -> !afterObjCache.containsKey(id))
                .toArray(Long[]::new);
        if (queryIds.length == 0) {
            return;
        }
        // Unlike warmUp, this load runs in the caller's transaction, and an exception here
        // propagates to the caller.
        DynamicObject[] results = BusinessDataServiceHelper.load(queryIds, type);
        Map<Long, DynamicObject> resultMap = new HashMap<>(16);
        if (HRArrayUtils.isNotEmpty(results)) {
            Arrays.stream(results).forEach(dy -> resultMap.put(dy.getLong("id"), dy));
        }
        Arrays.stream(queryIds)
                .forEach(id -> afterObjCache.put(id, resultMap.getOrDefault(id, null)));
    }

    /***
     * 获取全量更新后的实体列表
     * @param ids    所有业务存在的数据id
     * @return {@link DynamicObject[]}
     */
    public DynamicObject[] getAfterObjects(Long[] ids) {
        // The result follows the order of ids and drops ids never warmed or cached as empty; for
        // ids [1, 2, 3] with a cache of 1 → row and 2 → null, only row 1 comes back.
        return Arrays.stream(ids)
                .filter(afterObjCache::containsKey)
                .filter(id -> !HRObjectUtils.isEmpty(afterObjCache.get(id)))
                .map(afterObjCache::get)
                .toArray(DynamicObject[]::new);
    }

    /**
     * 预序列化实体对象
     */
    public void preSerialize() {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        // This only has work to do after warmUp; ids already serialized and rows cached as null
        // are skipped.
        beforeObjCache.forEach((id, obj) -> {
            if (!HRObjectUtils.isEmpty(obj) && !beforeSerializeCache.containsKey(id)) {
                beforeSerializeCache.put(id, serialize(obj));
            }
        });

        stopWatch.stop();
        LOG.info("ChangeSnapshotService.preSerialize cost time: {}", stopWatch.getNanoTime());
    }

    /**
     * 预序列化 afterObjects，并缓存
     *
     * @param objs 最新的实体数据对象数组
     */
    public void preSerializeObjects(DynamicObject[] objs) {
        if (ObjectUtils.isEmpty(objs)) {
            return;
        }
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        Arrays.stream(objs).forEach(obj -> {
            long id = obj.getLong("id");
            // The first string for an id wins: a newer object with the same id passed later is not
            // re-serialized.
            if (!afterSerializeCache.containsKey(id)) {
                afterSerializeCache.put(id, serialize(obj));
            }
        });
        stopWatch.stop();
        LOG.info("ChangeSnapshotService.preSerializeObjects cost time: {}", stopWatch.getNanoTime());
    }

    public DynamicObject[] getBeforeObjects(Long[] ids) {
        return Arrays.stream(ids)
                .filter(beforeObjCache::containsKey)
                .filter(id -> !HRObjectUtils.isEmpty(beforeObjCache.get(id)))
                .map(beforeObjCache::get)
                .toArray(DynamicObject[]::new);
    }

    /**
     * 获取该业务实体更新前的对象JSON字符串
     *
     * @param ids 所有业务存在的数据id
     * @return {@code Map<Long, String >}
     */
    public Map<Long, String> getBeforeSnapshot(Long[] ids) {

        Map<Long, String> retMap = new HashMap<>(16);
        if (ObjectUtils.isEmpty(ids)) {
            return retMap;
        }

        // 获取原始实体对象，合并处理逻辑
        DynamicObject[] beforeDys = getBeforeObjects(ids);
        if (HRArrayUtils.isNotEmpty(beforeDys)) {
            Arrays.stream(beforeDys).forEach(beforeDy -> retMap.put(beforeDy.getLong("id"), serializeWithBeforeCache(beforeDy)));
        }

        return retMap;
    }

    /**
     * 获取该业务实体更新后的对象JSON字符串
     *
     * @param objs 最新的实体数据对象数组
     * @return {@code Map<Long, String >}
     */
    public Map<Long, String> getAfterSnapshot(DynamicObject[] objs) {

        Map<Long, String> retMap = new HashMap<>(16);
        if (ObjectUtils.isEmpty(objs)) {
            return retMap;
        }

        // The objects passed in are serialized, not afterObjCache. If an id already has a string
        // in afterSerializeCache, that string is returned even if the object has changed since.
        Arrays.stream(objs).forEach(afterDy -> retMap.put(afterDy.getLong("id"), serializeWithAfterCache(afterDy)));

        return retMap;
    }


    /**
     * 对删除对象按人员过滤，并追加序列化到更新前快照
     */
    public void appendDeleteObjsToBeforeSnapshot(DynamicObject[] deleteObjs,
                                                 Map<Long, String> beforeMap,
                                                 Map<Long, DynamicObject> entityMap,
                                                 long employeeId) {

        if (ObjectUtils.isEmpty(deleteObjs)) {
            return;
        }

        Arrays.stream(deleteObjs).forEach(delObj -> {

            // Only rows whose employee id equals employeeId are added, to both caller maps; with
            // employeeId 5, delete rows for employees 5 and 7 add only the first. The rows need
            // employee loaded for this comparison.
            if (delObj.getLong("employee.id") == employeeId) {
                entityMap.put(delObj.getLong("id"), delObj);
                beforeMap.put(delObj.getLong("id"), serializeWithBeforeCache(delObj));
            }
        });
    }

    /**
     * 优先从 beforeSerializeCache 中获取，如果不存在则动态生成
     */
    private String serializeWithBeforeCache(DynamicObject obj) {
        long id = obj.getLong("id");
        // computeIfAbsent keeps the first string per id, and that string is shared with
        // preSerialize, getBeforeSnapshot and the delete append.
        return beforeSerializeCache.computeIfAbsent(id, k -> serialize(obj));
    }

    /**
     * 优先从 afterSerializeCache 中获取，如果不存在则动态生成
     */
    private String serializeWithAfterCache(DynamicObject obj) {
        long id = obj.getLong("id");
        return afterSerializeCache.computeIfAbsent(id, k -> serialize(obj));
    }

    /**
     * 序列化动态实体对象为 JSON 字符串。
     */
    private String serialize(DynamicObject obj) {
        return CustomDynamicObjectJsonSerializer.convertDynamicObjectToJson(obj, privacyPropJson);
    }
}
