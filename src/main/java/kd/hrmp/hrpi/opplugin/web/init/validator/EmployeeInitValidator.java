/*
 * Validates employee-initialization records before they are saved. Each record's labor-relation
 * status, departure date, entry date and employment-experience rows are checked locally, and an
 * early failure adds a fatal error and skips the record. Records that reach the primary-experience
 * checks are gathered and sent together to a batch save-validation service. The per-id messages
 * that service returns are then attached back to the matching records. Because the checks run in a
 * fixed order with continue, a record gets at most one error from the early checks. The final
 * end-date checks and validateNotLastest can each add further errors to the same record.
 */
package kd.hrmp.hrpi.opplugin.web.init.validator;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hrpi.business.application.generic.IPersonGenericService;
import kd.hrmp.hrpi.business.domain.init.IEmployeeInitDomainService;
import kd.hrmp.hrpi.common.generic.response.ResponseResult;
import kd.hrmp.hrpi.common.util.ExceptionUtils;

public final class EmployeeInitValidator extends HRDataBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(EmployeeInitValidator.class);
    /**
     * 是否在职
     */
    private static final String ISHIRED = "ishired";

    private static final String HRPI_OP_BUNDLE = "hrmp-hrpi-opplugin";

    /**
     * This validator's formatter that renders dates into the %n$s placeholders of the error
     * messages; SimpleDateFormat is not thread-safe, so it is not shared between instances.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void validate() {
        empentrelCheck();
    }

    /**
     * Runs the local checks record by record, then hands every record that reached the
     * primary-experience stage to checkEmployeeInit in one batch.
     */
    private void empentrelCheck() {
        List<DynamicObject> passEntityList = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dyc = dataEntity.getDataEntity();
            Date departDate = dyc.getDate("departdate");
            DynamicObject laborRelStatus = dyc.getDynamicObject("laborrelstatus");
            Date entryDate = dyc.getDate("entrydate");

            // The status must be checked first, since every later step reads ISHIRED from it; a
            // record without one stops here.
            if (laborRelStatus == null) {
                // 用工关系状态不能为空
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("用工关系状态不能为空。", "EmployeeInitValidator_3", HRPI_OP_BUNDLE, new Object[0]));
                continue;
            }

            // 校验离职日期
            if (!ObjectUtils.isEmpty(departDate)) {
                if (HRDateTimeUtils.isAfterNow(departDate)) {
                    // 离职日期需要早于或等于当前日期。
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("离职日期需要早于或等于当前日期。", "EmployeeInitValidator_2", HRPI_OP_BUNDLE, new Object[0]));
                    continue;
                }

                if (laborRelStatus.getBoolean(ISHIRED)) {
                    // 离职日期不为空，用工关系状态对应“是否在职”应为否。
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("离职日期不为空，用工关系状态对应“是否在职”应为否。", "EmployeeInitValidator_4", HRPI_OP_BUNDLE, new Object[0]));
                    continue;
                }

                // Equal entry and departure dates pass, because only a strictly later entry date
                // is rejected.
                if (entryDate.after(departDate)) {
                    // %1$s%2$s的离职日期%3$s要等于或晚于雇佣入职日期%4$s。
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("%1$s%2$s的离职日期%3$s要等于或晚于雇佣入职日期%4$s。", "EmployeeInitValidator_11", HRPI_OP_BUNDLE,
                        new Object[]{dyc.getString("name"), dyc.getString("empnumber"), dateFormat.format(departDate), dateFormat.format(entryDate)}));
                    continue;
                }
            }

            // At this point a present departure date already implies a non-hired status, so this
            // only catches a non-hired status with no departure date.
            if (!laborRelStatus.getBoolean(ISHIRED) && ObjectUtils.isEmpty(departDate)) {
                // 用工关系状态对应“是否在职”为否时，离职日期必须填写。
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("用工关系状态对应“是否在职”为否时，离职日期必须填写。", "EmployeeInitValidator_1", HRPI_OP_BUNDLE, new Object[0]));
                continue;
            }

            // 校验任职经历
            boolean isHired = laborRelStatus.getBoolean(ISHIRED);
            DynamicObjectCollection empEntryentityCollection = dyc.getDynamicObjectCollection("emp_entryentity");

            // 校验开始时间是否晚于结束时间
            long count = empEntryentityCollection.stream().filter(row -> {
                Date rowStartDate = row.getDate("emp_startdate");
                Date rowEndDate = row.getDate("emp_enddate");
                if (rowStartDate.after(rowEndDate)) {
                    return true;
                }
                return false;
            }).count();
            if (count > 0) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("任职经历开始日期晚于结束日期，请检查数据是否正确。", "EmployeeInitValidator_5", HRPI_OP_BUNDLE, new Object[0]));
                continue;
            }

            // 主任职的任职经历数据，最后一条视为最新
            List<DynamicObject> primaryEmpentrelExperienceList = getPrimaryEmpentrelExperienceList(empEntryentityCollection);
            // A record with no primary rows is never added to passEntityList, so it skips the
            // batch validation.
            if (primaryEmpentrelExperienceList != null) {
                // 离职员工非最新任职经历的校验
                validateNotLastest(primaryEmpentrelExperienceList, departDate, isHired, dataEntity);
                // The newest primary row decides the end-date rules below.
                DynamicObject primaryEmpentrel = primaryEmpentrelExperienceList.get(primaryEmpentrelExperienceList.size() - 1);
                Date beginDate = primaryEmpentrel.getDate("emp_startdate");
                Date endDate = primaryEmpentrel.getDate("emp_enddate");
                if (!beginDate.after(endDate)) {

                    // Both dates are reduced to local calendar dates so any time-of-day difference
                    // is ignored. For example, an end date on the max day at 23:59 still counts as
                    // equal.
                    Date sysMaxDate = HRDateTimeUtils.getSysMaxDate();
                    LocalDate localEndDate = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                    LocalDate localSysMaxDate = sysMaxDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();

                    if(!localEndDate.isEqual(localSysMaxDate)){
                        // A hired employee's newest primary row must stay open-ended, meaning it
                        // ends on the system max date.
                        if (isHired) {
                            //在职员工最后一条“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，结束日期不等于系统最大日期，请检查数据是否正确。
                            addFatalErrorMessage(dataEntity, ResManager.loadKDString("在职员工最后一条“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，结束日期不等于%1$s，请检查数据是否正确。", "EmployeeInitValidator_6", HRPI_OP_BUNDLE,
                                new Object[]{dateFormat.format(sysMaxDate)}));
                        } else {
                            // For a departed employee whose newest row started on or before
                            // departure, the row's end must equal the departure date. An earlier
                            // or later end date both give message 7.
                            if (!beginDate.after(departDate)) {
                                if (endDate.before(departDate)) {
                                    // 离职员工最后一条“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，结束日期与离职日期不一致，请检查数据是否正确。
                                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("离职员工最后一条“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，结束日期与离职日期不一致，请检查数据是否正确。", "EmployeeInitValidator_7", HRPI_OP_BUNDLE,
                                        new Object[0]));
                                } else if (endDate.after(departDate)) {
                                    // 离职员工最后一条“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，结束日期与离职日期不一致，请检查数据是否正确。
                                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("离职员工最后一条“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，结束日期与离职日期不一致，请检查数据是否正确。", "EmployeeInitValidator_7", HRPI_OP_BUNDLE,
                                        new Object[0]));
                                }
                            } else {
                                // A departed employee's newest row that starts after departure and
                                // does not end on the max date gets message 8.
                                addFatalErrorMessage(dataEntity, ResManager.loadKDString("离职员工最后一条“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，结束日期不为%1$s，请检查数据是否正确。", "EmployeeInitValidator_8", HRPI_OP_BUNDLE,
                                    new Object[]{dateFormat.format(sysMaxDate)}));
                            }
                        }
                    }else {
                        // The end date is the max date; a hired employee needs no further check,
                        // while a departed one must have a row that starts after departure.
                        if (!isHired) {
                            if (beginDate.after(departDate)) {
                                DynamicObject posStatus = primaryEmpentrel.getDynamicObject("posstatus");
                                long posStateClsId = posStatus.getLong("poststatecls.id");

                                // The status-category id is compared with the fixed value 1010; a
                                // match adds message 9.
                                if (posStateClsId == 1010L) {
                                    // 离职员工最后一条“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，开始日期晚于离职日期，该条“任职状态信息”的任职状态分类应为不在岗。
                                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("离职员工任职经历开始日期晚于离职日期，“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，任职状态所属的任职状态分类不等于不在岗，请检查数据是否正确。", "EmployeeInitValidator_9",
                                        HRPI_OP_BUNDLE, new Object[0]));
                                }
                            } else {
                                // 离职员工最后一条“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，结束日期为系统配置的最大结束日期时，开始日期应晚于离职日期
                                addFatalErrorMessage(dataEntity, ResManager.loadKDString("离职员工结束日期为%1$s，是系统配置的最大结束日期，“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，开始日期早于或等于离职日期，请检查数据是否正确。",
                                    "EmployeeInitValidator_10", HRPI_OP_BUNDLE, new Object[]{dateFormat.format(sysMaxDate)}));
                            }

                        }
                    }

                }
                // A record reaches this line even if the end-date checks above added an error,
                // because those branches don't continue.
                passEntityList.add(dyc);
            }

        }

        // 上述校验通过的数据走后端校验
        checkEmployeeInit(passEntityList);
    }


    /**
     * 非最新的任职经历数据的职务状态和离职日期的校验
     */
    private void validateNotLastest(List<DynamicObject> primaryEmpentrelExperienceList, Date departDate, boolean isHired, ExtendedDataEntity dataEntity) {
        LOGGER.debug("EmployeeInitValidator validateNotLastest start departDate|{}, isHired|{}", departDate, isHired);
        // Hired employees, and lists with a single row, have no older rows to check.
        if (primaryEmpentrelExperienceList.size() < 2 || isHired) {
            return;
        }

        // The upper bound excludes the last element, which empentrelCheck handles as the newest
        // row.
        for (int i = 0; i < primaryEmpentrelExperienceList.size() - 1; i++) {
            DynamicObject empPosOrgRelDy = primaryEmpentrelExperienceList.get(i);
            Date startDate = empPosOrgRelDy.getDate("emp_startdate");
            Date endDate = empPosOrgRelDy.getDate("emp_enddate");
            DynamicObject posStatus = empPosOrgRelDy.getDynamicObject("posstatus");
            long posStateClsId = posStatus.getLong("poststatecls.id");
            LOGGER.debug("EmployeeInitValidator validateNotLastest posStateClsId|{},startDate|{},endDate|{},departDate|{}", posStateClsId, startDate, endDate, departDate);

            if (startDate.after(departDate)) {
                if (posStateClsId == 1010L) {
                    LOGGER.debug("posStateClsId fail posStateClsId|{}, startDate|{}, departDate|{}", posStateClsId, startDate, departDate);
                    // 离职员工“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，若任职经历开始日期晚于离职日期，任职状态所属的任职状态分类应为不在岗，请检查数据。
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("离职员工“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，"
                            + "若任职经历开始日期晚于离职日期，任职状态所属的任职状态分类应为不在岗，请检查数据。", "EmployeeInitValidator_12", HRPI_OP_BUNDLE, new Object[0]));
                }
            } else {
                if (endDate.after(departDate)) {
                    LOGGER.debug("endDate and departDate fail endDate|{},departDate|{}", endDate, departDate);
                    // 离职员工“任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，若任职经历开始日期早于或等于离职日期，任职经历结束日期应早于或等于离职日期，
                    // 请检查数据。
                    addFatalErrorMessage(dataEntity, ResManager.loadKDString("离职员工任职类型”为全职任职且“任职经历是否主任职”为是的任职经历数据，"
                            + "若任职经历开始日期早于或等于离职日期，任职经历结束日期应早于或等于离职日期，请检查数据。", "EmployeeInitValidator_13", HRPI_OP_BUNDLE, new Object[0]));
                }
            }

        }
    }

    /**
     * Returns null instead of an empty list so the caller can test for the absence of primary rows
     * with one null check.
     */
    private List<DynamicObject> getPrimaryEmpentrelExperienceList(DynamicObjectCollection empEntryentityCollection) {
        List<DynamicObject> primaryEmpentrelExperienceList = empEntryentityCollection.stream().filter(empEntryentity -> empEntryentity.getBoolean("emp_isprimary"))
            .sorted(IEmployeeInitDomainService.getInstance().newestComparator(true)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(primaryEmpentrelExperienceList)) {
            return null;
        }
        return primaryEmpentrelExperienceList;
    }

    /**
     * 调用批量保存校验，并将返回的错误信息添加到对应数据
     */
    private void checkEmployeeInit(List<DynamicObject> ents) {
        if (CollectionUtils.isEmpty(ents)) {
            return;
        }
        long startTime = System.currentTimeMillis();
        LOGGER.info("EmployeeInitValidator beginOperationTransaction buildSaveBatchParam start");

        // An optional operation variable is forwarded to the parameter builder; when it is absent
        // an empty string is passed.
        OperateOption option = getOption();
        String joinPostState = "";
        if (option.containsVariable("resignation.join.poststate")) {
            joinPostState = getOption().getVariableValue("resignation.join.poststate");
        }

        // The records go in as an array together with a fixed validation tag string.
        Map<String, Object> saveBatchParam = IEmployeeInitDomainService.getInstance()
            .buildEmployeeInitDataMigrationParam(ents.toArray(new DynamicObject[0]), "hr_hrdmvalidatetag_of_datasource", joinPostState);
        LOGGER.info("EmployeeInitValidator beginOperationTransaction buildSaveBatchParam end cast:{}s",
            (System.currentTimeMillis() - startTime) / 1000);
        ResponseResult validateBatchResult = IPersonGenericService.getInstance().saveBatch(saveBatchParam);
        // 通用逻辑中出现报错时，先抛出报错信息
        Exception exception = validateBatchResult.getException();
        // An exception from the generic service aborts the whole validation with its stack trace,
        // instead of being turned into per-record messages.
        if (exception != null) {
            throw new KDBizException(ExceptionUtils.getStackTraceString(exception));
        }
        Map<Long, String> idAndErrorMsgMap = IEmployeeInitDomainService.getInstance().parseValidateBatchResult(validateBatchResult);

        // All data entities are scanned, not only the passed ones; a record gets a message only
        // when the service returned a non-empty text for its id.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            long id = dataEntity.getDataEntity().getLong("id");
            String errorMsg = idAndErrorMsgMap.get(id);
            if (StringUtils.isNotEmpty(errorMsg)) {
                addFatalErrorMessage(dataEntity, errorMsg);
            }
        }

    }
}
