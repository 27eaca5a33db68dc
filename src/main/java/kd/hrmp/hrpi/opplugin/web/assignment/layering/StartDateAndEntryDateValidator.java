/*
 * Checks that each assignment's start date is not earlier than its employee's first entry date. It
 * gathers the employee ids of the whole batch, fetches their entry dates in one call to
 * IEmployeeApplicationService, then compares each record against its employee's date. Along the
 * way it fills a missing end date with the timeline's maximum effective end date, which changes
 * the entity before it is saved.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.layering;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.hrmp.hrpi.common.util.DateUtil;

/**
 * 机构任职信息起始日期与任职信息人员入职日期逻辑校验器
 */
public final class StartDateAndEntryDateValidator extends AbstractHRBizRuleBaseValidator {


    private static final Log LOGGER = LogFactory.getLog(StartDateAndEntryDateValidator.class);

    /**
     * 准备属性,设置依赖字段
     *
     * @return 依赖字段集合
     */
    @Override
    public Set<String> preparePropertys() {
        // employee.id is needed for both the batch lookup and the per-record map read. enddate is
        // needed because validate() may write it.
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("employee.id");
        fieldKeySet.add("startdate");
        fieldKeySet.add("enddate");
        return fieldKeySet;
    }

    /**
     * 业务校验
     */
    @Override
    public void validate() {
        // 批量查询员工对应的入职日期
        Set<Long> employeeIds = Arrays.stream(this.getDataEntities()).map(ExtendedDataEntity::getDataEntity)
                .map(dataEntity -> dataEntity.getLong("employee.id")).collect(Collectors.toSet());//获取员工ID
        //获取员工对应的入职日期
        Map<Long, Date> employeeEntryDateMap = IEmployeeApplicationService.getInstance().queryFirstEnterDate(employeeIds);

        //获取当前进行业务校验的实体信息
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            //获取当前操作实体中的信息
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();

            //任职信息的开始日期
            Date startDate = dataEntity.getDate("startdate");
            //任职信息的结束日期
            Date endDate = dataEntity.getDate("enddate");
            //结束日期为空，给任职信息的结束日期赋值为最大有效日期
            if (endDate == null) {
                // This write runs for every record with a null end date, whether or not the record
                // later fails the check, so later steps always see a filled end date.
                dataEntity.set("enddate", TimeLineServiceUtil.getMaxEffEndDate());
            }
            //获取员工ID
            Long employeeId = dataEntity.getLong("employee.id");
            //获取员工对应的入职信息的入职日期
            Date employeeEntryDate = employeeEntryDateMap.get(employeeId);
            //以下条件满足，提示错误信息
            if (!Objects.isNull(startDate) && !Objects.isNull(employeeEntryDate) && HRDateTimeUtils.dayBefore(startDate, employeeEntryDate)) {
                // The check is skipped when the start date is null or the employee has no entry
                // date in the map. Otherwise the error shows both formatted dates, and it is an
                // ordinary error, not a fatal one.
                addErrorMessage(
                        extendedDataEntity,
                        ResManager.loadKDString("开始日期“%1$s”必须晚于等于员工的入职日期“%2$s”",
                                "StartDateAndEntryDateValidator_0", "hrmp-hrpi-opplugin",
                                DateUtil.formatDate(startDate), DateUtil.formatDate(employeeEntryDate)
                        ));
            }
        }
    }
}
