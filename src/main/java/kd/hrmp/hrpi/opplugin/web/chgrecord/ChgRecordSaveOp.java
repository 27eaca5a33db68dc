/*
 * Builds change records for the entities of a save, delete or expire operation once its
 * transaction ends, and skips data-migration and validation runs. endOperationTransaction first
 * checks these rules. When the chgRecordId option variable is present, it maps each entity id to
 * an existing change record named there. It then picks one model strategy from the first entity
 * and lets it work with a ChgRecordWriter that shares one ChangeSnapshotService. The writer is
 * flushed last, under a copied option that skips permission checks, and the employee field is
 * added to the loaded properties beforehand so the helpers that read it can find it.
 */
package kd.hrmp.hrpi.opplugin.web.chgrecord;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hrpi.opplugin.web.chgrecord.helper.ChangeSnapshotService;
import kd.hrmp.hrpi.opplugin.web.chgrecord.helper.ChgRecordWriter;
import kd.hrmp.hrpi.opplugin.web.chgrecord.model.BaseModelStrategy;
import kd.hrmp.hrpi.opplugin.web.chgrecord.model.ChgRecordModelStrategy;
import kd.hrmp.hrpi.opplugin.web.chgrecord.model.HisModelStrategy;
import kd.hrmp.hrpi.opplugin.web.chgrecord.model.TimelineModelStrategy;

import org.apache.commons.lang3.time.StopWatch;

/**
 * @Description : 事务提交完毕后，生成并保存事务变动记录
 */
public final class ChgRecordSaveOp extends HRDataBaseOp {

    private static final Log LOG = LogFactory.getLog(ChgRecordSaveOp.class);

    /**
     * Strategies are tried in this order and the first whose supports returns true wins.
     * BaseModelStrategy is listed last, so it applies only when neither of the others matches; the
     * instances are static and shared by every operation.
     */
    private static final List<ChgRecordModelStrategy> STRATEGIES = Arrays.asList(
            new HisModelStrategy(),
            new TimelineModelStrategy(),
            new BaseModelStrategy()
    );

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        Map<String, IDataEntityProperty> allFields = billEntityType.getAllFields();
        // Only entities that define employee get it loaded; ChgRecordHelper.setCommonProperties
        // and the delete filter in ChangeSnapshotService read employee from these entities.
        if (allFields.containsKey("employee")) {
            e.getFieldKeys().add("employee");
        }
    }

    @Override
    public void endOperationTransaction(final EndOperationTransactionArgs e) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        DynamicObject[] dataEntities = e.getDataEntities();

        // 判断数组是否为空
        if (ObjectUtils.isEmpty(dataEntities)) {
            return;
        }

        // 规则校验
        if (!ruleCheck(e)) {
            return;
        }

        String opKey;
        Map<Long, DynamicObject> recordObjMap = new HashMap<>(16);
        // Without a chgRecordId variable, opKey is effect and recordObjMap stays empty; with it,
        // opKey is save and the map is filled from the records the variable names.
        if (!operateOption.containsVariable("chgRecordId")) {
            LOG.info("事务变动记录，无变动记录场景");
            opKey = "effect";
        } else {// 变动记录表数组
            opKey = SAVE;
            processChgRecordAndEntityMapper(recordObjMap);
        }

        // One snapshot service is created per call and handed to the writer, so the strategy and
        // the writer work on the same cached before and after data.
        ChangeSnapshotService snapshotService = new ChangeSnapshotService();
        ChgRecordWriter writer = new ChgRecordWriter(snapshotService);
        String operationKey = String.valueOf(operateMeta.get("type"));
        // The strategy is chosen from the first entity only, and every entity in the batch goes
        // through it; if no strategy supports that entity, IllegalStateException is thrown.
        ChgRecordModelStrategy strategy = matchStrategy(dataEntities[0]);
        strategy.process(dataEntities, operationKey, opKey, recordObjMap, getOption(), snapshotService, writer);

        OperateOption newOperateOption = buildSkipPermissionOption();
        // Flush runs once, after the strategy has finished, with the permission-skipping option
        // rather than operateOption itself.
        writer.flush(newOperateOption);

        stopWatch.stop();
        LOG.info("事务变动记录耗时：{}", stopWatch.getNanoTime());
    }

    private boolean ruleCheck(final EndOperationTransactionArgs e) {
        // 判断是否是数据同步或校验（只检查是否存在同步标记）
        if (isDataMigration()) {
            return false;
        }

        String operateKey = e.getOperationKey();
        String operationKey = String.valueOf(operateMeta.get("type"));
        LOG.info("事务变动记录，实体编码：{}，操作：{}", e.getDataEntities()[0].getDataEntityType().getName(), operationKey);

        // 支持的操作类型：save、delete或者作废（operateKey=expire）
        return isSupportedOperation(operationKey, operateKey);
    }

    /**
     * 判断是否是数据迁移
     *
     * @return true - 是数据迁移, false - 不是数据迁移
     */
    private boolean isDataMigration() {
        // The sync tag or the validate tag set to the string true counts as migration; any other
        // value, or a missing variable, does not.
        Map<String, String> variables = operateOption.getVariables();
        return HRStringUtils.equals(variables.get("hr_hrdmsynctag_of_datasource"), Boolean.TRUE.toString()) ||
                HRStringUtils.equals(variables.get("hr_hrdmvalidatetag_of_datasource"), Boolean.TRUE.toString());
    }

    /**
     * 静态键，避免魔法字符串
     */
    private static final String SAVE = "save";
    /**
     * operateKey is the operation's own key, while operationKey is the type taken from
     * operateMeta; expire is matched on the former, save and delete on the latter.
     */
    private boolean isSupportedOperation(String operationKey, String operateKey) {
        return SAVE.equals(operationKey) ||
                "delete".equals(operationKey) ||
                "expire".equals(operateKey);
    }

    private void processChgRecordAndEntityMapper(Map<Long, DynamicObject> recordObjMap) {
        // 数据处理
        // entityId-RecordId
        Map<Long, Long> recordIdMap = JSONObject.parseObject(operateOption.getVariableValue("chgRecordId"),
                new TypeReference<Map<Long, Long>>() {});
        LOG.info("ChgRecordSaveOp.processChgRecordAndEntityMapper,recordIdMapStr:{},recordIdMap:{}",
                operateOption.getVariableValue("chgRecordId"), recordIdMap);
        HRBaseServiceHelper chgRecordService = new HRBaseServiceHelper("hpfs_chgrecord");
        DynamicObject[] chgRecords = chgRecordService.loadDynamicObjectArray(recordIdMap.values().toArray(new Long[0]));
        if (!HRArrayUtils.isEmpty(chgRecords)) {
            Map<Long, DynamicObject> recordMap = Arrays.stream(chgRecords)
                    .collect(Collectors.toMap(it -> it.getLong("id"), it -> it, (o, n) -> n));
            recordIdMap.forEach((entityId, recordId) -> {
                if (recordMap.containsKey(recordId)) {
                    recordObjMap.put(entityId, recordMap.get(recordId));
                }
            });
        }
    }

    private ChgRecordModelStrategy matchStrategy(DynamicObject entity) {
        return STRATEGIES.stream()
                .filter(s -> s.supports(getOption(), entity))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No matching strategy found"));
    }

    private OperateOption buildSkipPermissionOption() {
        // The permission variables are changed on the object returned by copy, not on
        // operateOption: ishasright and skipCheckDataPermission are set to true and
        // permissionentityid is removed.
        OperateOption newOperateOption = operateOption.copy();
        newOperateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
        newOperateOption.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        newOperateOption.removeVariable("permissionentityid");
        return newOperateOption;
    }
}
