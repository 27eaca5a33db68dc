/*
 * Validates the timeline of imported primary position-organization relation rows before they are
 * saved, and builds "not on board" filler records for gaps that fall inside a period when the
 * employee was not hired. validate() first checks the primary position type. It then splits the
 * qualifying new rows into rows before or after the open-ended row already stored for the same
 * assignment. Each group is checked for overlaps and then for gaps. Failures are reported per row
 * and spread to the whole assignment. The filler records that remain get ids and numbers.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpPosOrgRelDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpEntRelDomainService;
import kd.hrmp.hrpi.business.infrastructure.utils.DateUtil;
import kd.hrmp.hrpi.common.constants.attach.EmpPosOrgRelConstants;

/**
 * description: 组织任职经历数据清洗时间轴校验
 *
 */
public final class InitEmpPosOrgRelTimeLineValidator extends HRDataBaseValidator {

    /**
     * Used only for debug traces of the position-type check, the gap found and each filler record
     * created.
     */
    private static final Log LOGGER = LogFactory.getLog(InitEmpPosOrgRelTimeLineValidator.class);
    /**
     * Error code set at the end only on errors of rows that failed because another row of the same
     * assignment failed.
     */
    private static final String ERROR_CODE = "EMP_POS_ORG_REL_FAIL";
    /**
     * Shared with the caller: checkGap appends filler records to it, validate() removes those of
     * failed or skipped assignments, and handleInitEmpPosOrgRelDys() then numbers what is left;
     * notOnBrdPosStatusDy is loaded in validate() before checkGap reads it.
     */
    private List<DynamicObject> initEmpPosOrgRelDys;
    /** 未在岗状态 */
    private DynamicObject notOnBrdPosStatusDy;

    /**
     * The reference is kept, not copied, so every add or remove made here is seen by the caller
     * that passed the list.
     */
    public InitEmpPosOrgRelTimeLineValidator(List<DynamicObject> initEmpPosOrgRelDys) {
        this.initEmpPosOrgRelDys = initEmpPosOrgRelDys;
    }

    @Override
    public void validate() {
        // Base validation runs first; the timeline rules below run only for data-source
        // operations.
        super.validate();
        Map<String, String> variables = getOption().getVariables();
        // Proceeds only when at least one of the two data-source tags equals the string "true";
        // otherwise no timeline check is done and no filler record is numbered.
        if (!HRStringUtils.equals(variables.get("hr_hrdmsynctag_of_datasource"), Boolean.TRUE.toString())
                && !HRStringUtils.equals(variables.get("hr_hrdmvalidatetag_of_datasource"), Boolean.TRUE.toString())) {
            return;
        }
        // 校验主任职对应的任职类型，所属任职类型分类必须为全职
        validatePosTypeOfPrimary();
        // The status id comes from the option variable, or the default when it is absent; a
        // non-numeric value makes Long.parseLong throw and stops the validation.
        String notOnBrdPosStatus = variables.getOrDefault("resignation.join.poststate", "1020");
        HRBaseServiceHelper postStateServiceHelper = new HRBaseServiceHelper("hbss_poststate");
        notOnBrdPosStatusDy = postStateServiceHelper.loadOne(Long.parseLong(notOnBrdPosStatus));


        // The same four-part filter is repeated in every step: the row is not loaded from the
        // database, is primary, and has the given position category and org type. Only such rows
        // take part in the timeline logic.
        Set<Long> assignmentIds = Arrays.stream(getDataEntities()).map(ExtendedDataEntity::getDataEntity)
                .filter(dy -> !dy.getDataEntityState().getFromDatabase() && dy.getBoolean("isprimary")
                        && dy.getLong("postype.postcategory.id") == 1010L
                        && dy.getLong("assignment.orgtype.id") == EmpPosOrgRelConstants.ORGTYPE_1010)
                .map(dy -> dy.getLong("assignment.id")).collect(Collectors.toSet());
        Set<Long> employeeIds = Arrays.stream(getDataEntities()).map(ExtendedDataEntity::getDataEntity)
                .filter(dy -> !dy.getDataEntityState().getFromDatabase() && dy.getBoolean("isprimary")
                        && dy.getLong("postype.postcategory.id") == 1010L
                        && dy.getLong("assignment.orgtype.id") == EmpPosOrgRelConstants.ORGTYPE_1010)
                .map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
        // Loads the employees' not-hired enterprise relations once, so gap and quit checks can
        // test date containment in memory without querying per row.
        DynamicObject[] notHiredEmpEntRelDys = IEmpEntRelDomainService.getInstance().queryOriginalArray("id,startdate,enddate,employee.id",
                new QFilter[]{new QFilter("employee", "in", employeeIds),
                        new QFilter("ishired", "=", Boolean.FALSE)});
        Map<Long, List<DynamicObject>> notHiredEmpEntRelListMap = Arrays.stream(notHiredEmpEntRelDys)
                .collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
        // 查询业务库内同一组织分配下的主任职数据
        DynamicObject[] existingEmpPosOrgRelDys = IEmpPosOrgRelDomainService.getInstance().query(
                "startdate,enddate,assignment.id,id,employee.id",
                new QFilter[]{new QFilter("assignment", "in", assignmentIds),
                        new QFilter("isprimary", "=", Boolean.TRUE),
                        new QFilter("assignment.orgtype.id",
                                "=", EmpPosOrgRelConstants.ORGTYPE_1010),
                        new QFilter("postype.postcategory.id",
                                "=", 1010L)});
        // Maps each assignment to the start date of its stored row whose end date passes the
        // max-date threshold. If several such rows exist for one assignment, the later one in the
        // query result wins.
        Map<Long, Date> assignmentMaxStartDateMap = Arrays.stream(existingEmpPosOrgRelDys)
                .filter(dy -> HRDateTimeUtils.isOverSysMaxDateThreshold(dy.getDate("enddate"))) // 存量判断标准，结束日期为最大日期
                .collect(Collectors.toMap(dy -> dy.getLong("assignment.id"),
                        dy -> dy.getDate("startdate"), (e1, e2) -> e2));
        // 开始日期早于业务库中结束日期为最大日期的数据的开始日期（且不是同一天）的放入前向追加容器preList，其余放入后向追加容器appendList
        Comparator<DynamicObject> byAssignmentId = Comparator.comparing(dy -> dy.getLong("assignment.id"));
        Comparator<DynamicObject> byStartDate = Comparator.comparing(dy -> dy.getDate("startdate"));
        Comparator<DynamicObject> byEndDate = Comparator.comparing(dy -> dy.getDate("enddate"));
        // Orders by assignment, then start date, then end date; a null in any of these keys would
        // make the sort throw.
        Comparator<DynamicObject> comparator = byAssignmentId.thenComparing(byStartDate).thenComparing(byEndDate);


        // Both lists are sized to the full batch because either one may end up holding every
        // qualifying row.
        int length = getDataEntities().length;
        List<DynamicObject> preList = Lists.newArrayListWithCapacity(length);
        List<DynamicObject> appendList = Lists.newArrayListWithCapacity(length);
        Arrays.stream(getDataEntities()).map(ExtendedDataEntity::getDataEntity).filter(dy ->
                        !dy.getDataEntityState().getFromDatabase() && dy.getBoolean("isprimary")
                                && dy.getLong("postype.postcategory.id") == 1010L
                                && dy.getLong("assignment.orgtype.id") == EmpPosOrgRelConstants.ORGTYPE_1010).sorted(comparator)
                .forEach(dy -> {
                    long assignmentId = dy.getLong("assignment.id");
                    Date maxStartDate = assignmentMaxStartDateMap.get(assignmentId);
                    Date curStartDate = dy.getDate("startdate");
                    // Example: stored open row starts 2020-05-01. A new row starting 2020-03-01
                    // goes to preList; one starting 2020-05-01 or later goes to appendList; with
                    // no stored open row, every row is appended.
                    if (maxStartDate == null || curStartDate.after(maxStartDate) || DateUtil.isSameDay(curStartDate, maxStartDate)) {
                        appendList.add(dy);
                    } else {
                        preList.add(dy);
                    }
                });
        // 获取各组织分配下排序最后的数据
        Map<Long, DynamicObject> appendMaxDys = appendList.stream().sorted(comparator)
                .collect(Collectors.toMap(dy -> dy.getLong("assignment.id"), dy -> dy, (e1, e2) -> e2));
        // Collects each assignment's last appended row when its end date does not pass the
        // max-date threshold, since an appended timeline must end open.
        Set<DynamicObject> notMaxEndDateLastDys = new HashSet<>();
        appendMaxDys.values().forEach(dy -> {
            if (!HRDateTimeUtils.isOverSysMaxDateThreshold(dy.getDate("enddate"))) {
                notMaxEndDateLastDys.add(dy);
            }
        });
        Set<Long> notMaxEndDateAssignmentIds = notMaxEndDateLastDys.stream()
                .map(dy -> dy.getLong("assignment.id")).collect(Collectors.toSet());
        // Rows placed before the stored open row are checked together with all stored rows of
        // their assignments, so overlaps and gaps against stored data are found. Appended rows are
        // checked only among themselves.
        List<DynamicObject> preListValidates = Lists.newArrayListWithCapacity(preList.size() + existingEmpPosOrgRelDys.length);
        preListValidates.addAll(preList);
        for (DynamicObject existingEmpPosOrgRelDy : existingEmpPosOrgRelDys) {
            preListValidates.add(existingEmpPosOrgRelDy);
        }
        // 包含追加数据和存量数据的校验
        Map<DynamicObject, String> preValidateResult = validate(preListValidates, notHiredEmpEntRelListMap);
        // 后向追加数据的校验
        Map<DynamicObject, String> appendValidateResult = validate(appendList, notHiredEmpEntRelListMap);
        // 汇总校验失败的组织分配
        Set<Long> relatedFailAssignmentIds = new HashSet<>();
        // Any failure, from the pre check, the append check or the open-end rule, marks its whole
        // assignment as failed.
        Set<Long> preValidateFailAssignmentIds = preValidateResult.keySet().stream()
                .map(dy -> dy.getLong("assignment.id")).collect(Collectors.toSet());
        relatedFailAssignmentIds.addAll(preValidateFailAssignmentIds);
        Set<Long> appendValidateFailAssignmentIds = appendValidateResult.keySet().stream()
                .map(dy -> dy.getLong("assignment.id")).collect(Collectors.toSet());
        relatedFailAssignmentIds.addAll(appendValidateFailAssignmentIds);
        relatedFailAssignmentIds.addAll(notMaxEndDateAssignmentIds);
        // Formatted once for the open-end error message.
        String sysMaxDate = HRDateTimeUtils.formatDate(HRDateTimeUtils.getSysMaxDate());
        Set<Long> relatedFailIds = Sets.newHashSetWithExpectedSize(relatedFailAssignmentIds.size());
        // Branch order sets priority: open-end error, then append failure, then pre failure, then
        // related failure. A row takes only the first message that applies, and each failure drops
        // the filler records generated for its assignment.
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            if (!dataEntity.getDataEntityState().getFromDatabase() && dataEntity.getBoolean("isprimary")
                    && dataEntity.getLong("postype.postcategory.id") == 1010L
                    && dataEntity.getLong("assignment.orgtype.id") == EmpPosOrgRelConstants.ORGTYPE_1010) {
                // Rows that do not match the filter, including those flagged by
                // validatePosTypeOfPrimary, go to the final else, which also drops filler records
                // of their assignment.
                if (notMaxEndDateLastDys.contains(dataEntity)) { // 追加数据中的各对象的最大结束日期不为系统最大日期
                    addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("追加数据的场景下，最后一条数据的结束日期必须为系统最大日期“%s”", "EmpPosOrgRelTimeLineValidator_1", "hrmp-hrpi-opplugin", sysMaxDate));
                    // 过滤掉同一组织分配下待补位的数据
                    initEmpPosOrgRelDys.removeIf(dy -> dy.getLong("assignment.id")
                            == dataEntity.getLong("assignment.id"));
                } else if (appendValidateResult.containsKey(dataEntity)) {
                    // 只要有补位失败场景，当前对象后续数据就不能导入，也就是跳过
                    addFatalErrorMessage(extendedDataEntity, appendValidateResult.get(dataEntity));
                    initEmpPosOrgRelDys.removeIf(dy -> dy.getLong("assignment.id")
                            == dataEntity.getLong("assignment.id"));
                } else if (preValidateResult.containsKey(dataEntity)){
                    // 存量与前向追加混合的场景下，当前数据存在失败场景，则跳过
                    addFatalErrorMessage(extendedDataEntity, preValidateResult.get(dataEntity));
                    initEmpPosOrgRelDys.removeIf(dy -> dy.getLong("assignment.id")
                            == dataEntity.getLong("assignment.id"));
                } else if (relatedFailAssignmentIds.contains(dataEntity.getLong("assignment.id"))
                && !variables.containsKey("hrInvokerParam#originEntityNumber")) {
                    // 同一组织分配下存在校验失败的数据时，其余数据也不保存
                    initEmpPosOrgRelDys.removeIf(dy -> dy.getLong("assignment.id")
                            == dataEntity.getLong("assignment.id"));
                    // This related-failure message is skipped when the invoker passes
                    // originEntityNumber. The row then goes to the else branch below, which sets
                    // its isquitassignment.
                    addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("同一业务对象下有校验失败的数据，将失败的数据修订完成后，关联失败的数据状态会重置为待数据清洗。", "EmpPosOrgRelTimeLineValidator_2", "hrmp-hrpi-opplugin"));
                    // Remembered so the dedicated error code is set only on these association-only
                    // failures.
                    relatedFailIds.add(dataEntity.getLong("id"));
                } else {
                    Date startDate = dataEntity.getDate("startdate");
                    Date endDate = dataEntity.getDate("enddate");
                    // A row that passed every check is marked as a quit assignment only when a
                    // not-hired relation of the employee fully covers its own start-to-end range.
                    boolean isQuitAssignment = isContainsNoHire(notHiredEmpEntRelListMap.get(dataEntity.getLong("employee.id")), startDate, endDate);
                    dataEntity.set("isquitassignment", isQuitAssignment);
                }

            } else {
                initEmpPosOrgRelDys.removeIf(dy -> dy.getLong("assignment.id") == dataEntity.getLong("assignment.id"));
            }
        }
        // 关联失败的数据设置专用错误码
        for (OperateErrorInfo operateErrorInfo : getValidateResult().getAllErrorInfo()) {
            // Matches the error's primary key against the ids collected above.
            if (relatedFailIds.contains(operateErrorInfo.getPkValue())) {
                operateErrorInfo.setErrorCode(ERROR_CODE);
            }
        }
        // 为补位生成的记录设置id和编号
        handleInitEmpPosOrgRelDys();
    }

    /**
     * Reports a fatal error for each new row that is primary, on a primary assignment of the given
     * org type, but whose position category differs from the full-time one. Processing continues,
     * and such rows later fail the shared filter.
     */
    private void validatePosTypeOfPrimary() {
        for (ExtendedDataEntity extendedDataEntity : getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            if (!dataEntity.getDataEntityState().getFromDatabase()) {
                boolean isPrimary = dataEntity.getBoolean("isprimary");
                boolean isAssignmentPrimary = dataEntity.getBoolean("assignment.isprimary");
                long orgTypeId = dataEntity.getLong("assignment.orgtype.id");
                long posTypeCategoryId = dataEntity.getLong("postype.postcategory.id");
                LOGGER.debug("validatePosTypeOfPrimary isPrimary|{}, isAssignmentPrimary|{}, orgTypeId|{}, posTypeCategoryId|{}, assignmentId|{}",
                        isPrimary, isAssignmentPrimary, orgTypeId, posTypeCategoryId, dataEntity.getLong("assignment.id"));
                if (isPrimary && isAssignmentPrimary && orgTypeId == EmpPosOrgRelConstants.ORGTYPE_1010
                && posTypeCategoryId != 1010L) {
                    addFatalErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("行政类的主组织分配下，主任职对应的任职类型，所属任职类型分类必须为全职，请检查数据。", "InitEmpPosOrgRelTimeLineValidator_6", "hrmp-hrpi-opplugin"));
                }
            }
        }

    }

    /**
     * Runs after all removals, so ids and code-rule numbers are generated only for filler records
     * that survived. The first record serves as the code-rule context for the whole batch, and
     * pkValues[i] and batchNumber[i] pair with the i-th record.
     */
    private void handleInitEmpPosOrgRelDys() {
        int size = initEmpPosOrgRelDys.size();
        if (size > 0) {
            long[] pkValues = ID.genLongIds(size);
            String[] batchNumber = CodeRuleServiceHelper.getBatchNumber("hrpi_empposorgrel", initEmpPosOrgRelDys.get(0), null, size);
            for (int i = 0; i < initEmpPosOrgRelDys.size(); i++) {
                DynamicObject dy = initEmpPosOrgRelDys.get(i);
                dy.set("id", pkValues[i]);
                dy.set("number", batchNumber[i]);
            }
        }
    }

    /**
     * 校验组织任职经历的日期，如果空缺，则需要进行包含校验，如果不能被包含，则记录失败信息
     * @param dataList 组织任职经历数据列表
     * @param notHiredEmpEntRelListMap 员工id对应的未入职的任职经历数据
     * @return 校验失败的数据和失败原因
     */
    private Map<DynamicObject, String> validate(List<DynamicObject> dataList, Map<Long, List<DynamicObject>> notHiredEmpEntRelListMap) {
        // Insertion order of failures is kept; an empty or null input yields an empty map.
        Map<DynamicObject, String> result = new LinkedHashMap<>();
        if (dataList == null || dataList.isEmpty()) {
            return result;
        }
        Map<Long, List<DynamicObject>> groupMap = new LinkedHashMap<>();

        // Sorting before grouping makes each assignment's list ordered by start and then end date,
        // which checkGap relies on to compare neighbours.
        dataList.stream()
                .sorted(Comparator.comparing((DynamicObject dy) -> dy.getDate("startdate"))
                        .thenComparing(dy -> dy.getDate("enddate")))
                .forEach(dy -> {
                    long assignmentId = dy.getLong("assignment.id");
                    groupMap.computeIfAbsent(assignmentId, k -> new ArrayList<>()).add(dy);
                });

        for (List<DynamicObject> group : groupMap.values()) {
            checkGroup(group, notHiredEmpEntRelListMap, result);
        }
        return result;
    }

    /**
     * 校验组，先检查重叠，没有重叠再检查间隙；间隙落在未入职期间内时生成补位记录
     * @param group 校验组
     * @param notHiredEmpEntRelListMap 员工id对应的未入职任职经历数据
     * @param result 最终的校验结果
     */
    public void checkGroup(List<DynamicObject> group, Map<Long, List<DynamicObject>> notHiredEmpEntRelListMap, Map<DynamicObject, String> result) {
        // Splits the group by origin: overlap rules differ for new-versus-new and
        // new-versus-stored pairs.
        List<DynamicObject> newItems = new ArrayList<>();
        List<DynamicObject> dbItems = new ArrayList<>();
        for (DynamicObject dy : group) {
            if (dy.getDataEntityState().getFromDatabase()) {
                dbItems.add(dy);
            } else {
                newItems.add(dy);
            }
        }
        // 优先进行重叠检查
        if (checkOverlap(newItems, dbItems, result)) {
            return;
        }
        // 没有重叠再进行间隙检查
        checkGap(group, notHiredEmpEntRelListMap, result);
    }

    /**
     * 判断是否属于豁免场景
     * 当前数据开始日期与结束日期为同一天，且结束日期与下条数据的开始日期为同一天时豁免
     * @param cur 当前数据实体
     * @param next 下条数据实体
     * @return 是否属于豁免场景
     */
    private boolean isExempt(DynamicObject cur, DynamicObject next) {
        // Example: cur 2021-01-05~2021-01-05 and next starting 2021-01-05 is exempt, so a one-day
        // row may share its day with the next row.
        Date curStart = cur.getDate("startdate");
        Date curEnd = cur.getDate("enddate");
        Date nextStart = next.getDate("startdate");
        return DateUtil.isSameDay(curStart, curEnd) && DateUtil.isSameDay(curEnd, nextStart);
    }

    /**
     * 检查重叠
     * @param newItems 新增的时间轴集合
     * @param dbItems  数据库中的时间轴集合
     * @param result   返回结果
     * @return         是否存在重叠
     */
    private boolean checkOverlap(List<DynamicObject> newItems, List<DynamicObject> dbItems, Map<DynamicObject, String> result) {
        // A. 检查新增数据内部重叠
        for (int i = 0; i < newItems.size(); i++) {
            // Intervals are closed at day level. A 1/1~1/10 and B 1/10~1/20 overlap on 1/10
            // because neither starts after the other ends.
            DynamicObject itemA = newItems.get(i);
            Date aStart = itemA.getDate("startdate");
            Date aEnd = itemA.getDate("enddate");
            for (int j = i + 1; j < newItems.size(); j++) {
                DynamicObject itemB = newItems.get(j);
                // newItems keep the sorted group order, so itemA never starts later than itemB and
                // the exemption is tested in that direction only.
                if (isExempt(itemA, itemB)) {
                    continue;
                }
                Date bStart = itemB.getDate("startdate");
                Date bEnd = itemB.getDate("enddate");
                if (!(aStart.after(bEnd) || bStart.after(aEnd))) {
                    // Both rows of an internal overlap are reported, each naming the other's
                    // range, and the search stops at the first overlap found.
                    result.put(itemA, ResManager.loadKDString("当前数据日期与迁移任务中%1$s~%2$s的数据重叠，请检查数据是否正确。", "EmpPosOrgRelTimeLineValidator_4", "hrmp-hrpi-opplugin", HRDateTimeUtils.formatDate(bStart), HRDateTimeUtils.formatDate(bEnd)));
                    result.put(itemB, ResManager.loadKDString("当前数据日期与迁移任务中%1$s~%2$s的数据重叠，请检查数据是否正确。", "EmpPosOrgRelTimeLineValidator_4", "hrmp-hrpi-opplugin", HRDateTimeUtils.formatDate(aStart), HRDateTimeUtils.formatDate(aEnd)));
                    return true;
                }
            }
        }

        // B. 检查库数据重叠
        for (DynamicObject newDy : newItems) {
            Date newStart = newDy.getDate("startdate");
            Date newEnd = newDy.getDate("enddate");

            for (DynamicObject dbDy : dbItems) {
                // Only the new row is reported when it collides with a stored row; the stored row
                // gets no message.
                if (isExempt(newDy, dbDy)) {
                    continue;
                }
                Date dbStart = dbDy.getDate("startdate");
                Date dbEnd = dbDy.getDate("enddate");

                if (!(newStart.after(dbEnd) || dbStart.after(newEnd))) {
                    result.put(newDy, ResManager.loadKDString("当前数据日期与业务表中%1$s~%2$s的数据重叠，请检查数据是否正确。", "EmpPosOrgRelTimeLineValidator_3", "hrmp-hrpi-opplugin", HRDateTimeUtils.formatDate(dbStart), HRDateTimeUtils.formatDate(dbEnd)));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查间隙
     * @param group 同一组织分配下按日期排序的数据
     * @param notHiredEmpEntRelListMap      提前加载好的员工vs未入职的任职经历数据
     * @param result 校验结果
     */
    private void checkGap(List<DynamicObject> group, Map<Long, List<DynamicObject>> notHiredEmpEntRelListMap, Map<DynamicObject, String> result) {
        // Pairs each row with its successor; a one-item group has no pair to check.
        for (int i = 0; i < group.size() - 1; i++) {
            DynamicObject cur = group.get(i);
            DynamicObject next = group.get(i + 1);

            // 1. 只处理本次新增的数据，跳过业务库数据
            if (!cur.getDataEntityState().getFromDatabase()) {
            // The check is driven only by new rows, but the next row may be a stored one, so gaps
            // before stored data are also found.
            List<DynamicObject> notHiredEmpEntRelList = notHiredEmpEntRelListMap.get(cur.getLong("employee.id"));
            Date curStart = cur.getDate("startdate");
            Date curEnd = cur.getDate("enddate");
            Date nextStart = next.getDate("startdate");
            // 2. 判断是否为豁免场景
            if (!isExempt(cur, next)) {
                // Example: cur ends 2020-03-31, so the expected next start is 2020-04-01. A next
                // start of 2020-04-10 leaves the gap 2020-04-01~2020-04-09.
                Date expectedNextStart = HRDateTimeUtils.getNextDay(curEnd);
                // 3. 判断是否存在断层
                if (nextStart.after(expectedNextStart)) {
                    Date newStartDate = HRDateTimeUtils.getNextDay(curEnd);
                    Date newEndDate = HRDateTimeUtils.getBeforeDay(nextStart);
                    LOGGER.debug("gap timeline newStartDate|{}, newEndDate|{},assignmentId|{}", newStartDate, newEndDate, cur.getLong("assignment.id"));
                    // A gap not fully inside a not-hired period is an error, and the return stops
                    // checking the rest of this group.
                    if (!isContainsNoHire(notHiredEmpEntRelList, newStartDate, newEndDate)) {
                        result.put(cur, ResManager.loadKDString("当前数据结束日期%1$s与开始日期为%2$s的数据不连续，请检查数据是否正确。", "EmpPosOrgRelTimeLineValidator_5", "hrmp-hrpi-opplugin", HRDateTimeUtils.formatDate(curEnd), HRDateTimeUtils.formatDate(nextStart)));
                        return;
                    } else {
                        // Fills the gap with a copy of cur that spans the gap dates and carries
                        // the not-on-board status and the quit flag. It has no id until
                        // handleInitEmpPosOrgRelDys() runs.
                        DynamicObject newDy = IEmpPosOrgRelDomainService.getInstance().generateEmptyDynamicObject();
                        HRDynamicObjectUtils.copy(cur, newDy);
                        newDy.set("startdate", newStartDate);
                        newDy.set("enddate", newEndDate);
                        newDy.set("posstatus", notOnBrdPosStatusDy);
                        newDy.set("isquitassignment", Boolean.TRUE);
                        initEmpPosOrgRelDys.add(newDy);
                        LOGGER.debug("newDy newStartDate|{}, newEndDate|{},assignmentId|{}", newStartDate, newEndDate, cur.getLong("assignment.id"));
                    }
                }
            }
            }
        }
    }

    /**
     * Returns true when some not-hired relation starts on or before newStartDate and ends on or
     * after newEndDate. Example: relation 2020-01-01~2020-12-31 contains gap
     * 2020-04-01~2020-04-09. A null list, meaning the employee has no such relations, gives false.
     */
    private boolean isContainsNoHire(List<DynamicObject> notHiredEmpEntRelList, Date newStartDate, Date newEndDate) {
        if (notHiredEmpEntRelList == null) {
            return false;
        }
        return notHiredEmpEntRelList.stream().anyMatch(empEntRelDy ->
                (DateUtil.isSameDay(newStartDate, empEntRelDy.getDate("startdate")) || newStartDate.after(empEntRelDy.getDate("startdate")))
                        && (DateUtil.isSameDay(newEndDate, empEntRelDy.getDate("enddate")) || newEndDate.before(empEntRelDy.getDate("enddate")))
        );
    }

}
