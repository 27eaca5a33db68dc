/*
 * Hands the delete check for person-related records to a separately registered business service
 * and maps its answers back onto the records. validate first asks registerServiceInfo for a cloud
 * id, app id and service name; if any of them is empty, every record gets an error. Otherwise
 * validateCustomRule collects the batch's ids into the list that matches the entity type and
 * invokes the service's validate method. A failed result's message goes on every record; the four
 * error lists of the result are then matched to records by primary key and added with the level
 * the service chose.
 */
package kd.hrmp.hrpi.opplugin.web.validator.custom.validate.abs;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.common.entity.CustomDeleteEntity;
import kd.sdk.hr.hrpi.common.entity.CustomValidateErrorResult;
import kd.sdk.hr.hrpi.common.entity.CustomValidateRuleParam;
import kd.sdk.hr.hrpi.common.entity.CustomValidateRuleResult;

/**
 * @Desc: 自定义删除服务执行器基类
 */
public class AbstractCustomDeleteValidator extends AbstractHRBizRuleBaseValidator {
    private static final Log LOGGER = LogFactory.getLog(AbstractCustomDeleteValidator.class);

    public void validate() {
        LOGGER.debug("AbstractCustomDeleteValidator_start");
        CustomDeleteEntity customDeleteEntity = this.registerServiceInfo();
        if (this.serviceInfoEmpty(customDeleteEntity)) {
            LOGGER.debug("AbstractCustomDeleteValidator_serviceInfo_empty");
            this.showException("service register error");
        } else {
            CustomValidateRuleResult customValidateRuleResult = this.validateCustomRule(customDeleteEntity);
            // A null result comes from an empty batch, or from a validateCustomRule override
            // returning null, and every record is then flagged with a parameter error.
            if (customValidateRuleResult == null) {
                LOGGER.debug("AbstractCustomDeleteValidator_result_empty");
                this.showException(customDeleteEntity.getAppId() + " " + customDeleteEntity.getServiceName() + " param error");
                return;
            }

            // A failed result puts its message on every record, and its error lists are still
            // shown, so per-record messages from the service are not lost.
            if (!customValidateRuleResult.isSuccess()) {
                LOGGER.info("AbstractCustomDeleteValidator_result_error");
                this.showException(customValidateRuleResult.getMessage());
            }
            this.showValidateMessage(customValidateRuleResult.getEmployeeErrorInfoList());
            this.showValidateMessage(customValidateRuleResult.getAssignmentErrorInfoList());
            this.showValidateMessage(customValidateRuleResult.getEmpPosOrgRelErrorInfoList());
            this.showValidateMessage(customValidateRuleResult.getAppointRemoveRelErrorInfoList());
        }


    }

    /**
     * Entries are keyed by primary key, and with duplicate keys the first entry wins. Records
     * without an entry get no message. For example, errors for ids 11 and 12 in a batch of 11, 12
     * and 13 mark only the first two, and each message of an entry is added separately.
     */
    private void showValidateMessage(List<CustomValidateErrorResult> errorList) {
        if (CollectionUtils.isEmpty(errorList)) {
            return;
        }
        Map<Long, CustomValidateErrorResult> errorResultMap = errorList.stream()
                .collect(Collectors.toMap(CustomValidateErrorResult::getPkValue, res -> res, (v1, v2) -> v1));
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            long pkId = dataEntity.getLong("id");
            CustomValidateErrorResult customValidateErrorResult = errorResultMap.get(pkId);
            if (customValidateErrorResult != null) {
                List<String> errorMsgList = customValidateErrorResult.getErrorMsgList();
                for (String errorMsg : errorMsgList) {
                    this.addMessage(extendedDataEntity, errorMsg, customValidateErrorResult.getErrorLevel());
                }
            }
        }
    }

    /**
     * This is the extension point for the service location. The default returns a new entity, and
     * a subclass returns one carrying the cloud id, app id and service name that serviceInfoEmpty
     * requires to be non-empty.
     */
    protected CustomDeleteEntity registerServiceInfo() {
        return new CustomDeleteEntity();
    }

    /**
     * This method can be overridden to produce the result another way; by default it builds the
     * parameter and calls the registered service.
     */
    protected CustomValidateRuleResult validateCustomRule(CustomDeleteEntity customDeleteEntity) {
        return this.buildParamAndInvokeService(customDeleteEntity);
    }

    /**
     * Returns null for an empty batch, and a failed result for an unsupported entity type or a
     * call that throws. Otherwise it returns whatever the service answered, which is also stored
     * on customDeleteEntity together with the parameter.
     */
    private CustomValidateRuleResult buildParamAndInvokeService(CustomDeleteEntity customDeleteEntity) {
        CustomValidateRuleParam customValidateRuleParam = null;
        CustomValidateRuleResult customValidateRuleResult = null;
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<DynamicObject> paramDys = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(paramDys)) {
            LOGGER.debug("AbstractCustomDeleteValidator_error_data_empty");
        } else {
            customValidateRuleParam = new CustomValidateRuleParam();
            // The entity type is read from the first record only, and every id in the batch is
            // filed under the list chosen from that type.
            DynamicObject dynamicObject = paramDys.get(0);
            List<Long> pkIds = paramDys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
            String name = dynamicObject.getDataEntityType().getName();
            if ("hrpi_employee".equals(name)) {
                customValidateRuleParam.setEmployeeIdList(pkIds);
            } else if ("hrpi_assignment".equals(name)) {
                customValidateRuleParam.setAssignmentIdList(pkIds);
            } else if ("hrpi_empposorgrel".equals(name)) {
                customValidateRuleParam.setEmpPosOrgRelIdList(pkIds);
            } else {
                // Any type other than the four listed returns a failed result with the message
                // "not support" without calling the service.
                if (!"hrpi_appointremoverel".equals(name)) {
                    LOGGER.debug("AbstractCustomDeleteValidator_not_support");
                    return this.buildExceptionRes("not support");
                }

                customValidateRuleParam.setAppointRemoveRelIdList(pkIds);
            }

            customDeleteEntity.setCustomValidateRuleParam(customValidateRuleParam);
            LOGGER.debug("AbstractCustomDeleteValidator_request->{}", customDeleteEntity);

            // Exceptions from the remote call are logged and turned into a failed result naming
            // the app and service, so they never escape validate; the elapsed milliseconds are
            // logged on success.
            try {
                long startTime = System.currentTimeMillis();
                customValidateRuleResult = (CustomValidateRuleResult) HRMServiceHelper.invokeBizService(customDeleteEntity.getCloudId(), customDeleteEntity.getAppId(), customDeleteEntity.getServiceName(), "validate", new Object[]{customValidateRuleParam});
                LOGGER.info("AbstractCustomDeleteValidator_response——>{}ms,serviceName——>{},——>{}", System.currentTimeMillis() - startTime, customDeleteEntity.getServiceName(), customValidateRuleResult);
            } catch (Exception ex) {
                LOGGER.error("AbstractCustomDeleteValidator_error", ex);
                return this.buildExceptionRes(customDeleteEntity.getAppId() + " " + customDeleteEntity.getServiceName() + " service error");
            }

            customDeleteEntity.setCustomValidateRuleResult(customValidateRuleResult);
        }

        return customValidateRuleResult;
    }

    /**
     * The failure result carries only a success flag and a message; no error lists are set, so
     * showValidateMessage adds nothing for it and validate shows the message on every record.
     */
    private CustomValidateRuleResult buildExceptionRes(String message) {
        CustomValidateRuleResult customValidateRuleResult = new CustomValidateRuleResult();
        customValidateRuleResult.setSuccess(false);
        customValidateRuleResult.setMessage(message);
        return customValidateRuleResult;
    }

    /**
     * The null test comes first, so the getters are never called on a missing entity.
     */
    private boolean serviceInfoEmpty(CustomDeleteEntity customDeleteEntity) {
        return customDeleteEntity == null || HRStringUtils.isEmpty(customDeleteEntity.getCloudId()) || HRStringUtils.isEmpty(customDeleteEntity.getAppId()) || HRStringUtils.isEmpty(customDeleteEntity.getServiceName());
    }

    /**
     * The same message is attached to every record in the batch, since a registration, parameter
     * or service problem affects them all alike.
     */
    private void showException(String errInfo) {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            this.addErrorMessage(extendedDataEntity, errInfo);
        }

    }
}
