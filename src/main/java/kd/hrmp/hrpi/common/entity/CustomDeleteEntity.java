/*
 * Describes a custom delete-validation service by cloud id, app id and service name, and carries
 * the parameter and result of one call to it. Only the three-argument constructor sets the
 * identifying fields, and they have no setters. The parameter and result are written through
 * setters, and this class gives no getter for them.
 */
package kd.hrmp.hrpi.common.entity;

import kd.sdk.hr.hrpi.common.entity.CustomValidateRuleParam;
import kd.sdk.hr.hrpi.common.entity.CustomValidateRuleResult;

/**
 * description：自定义删除校验服务的注册信息，以及一次调用的参数和结果
 */
public class CustomDeleteEntity {

    private String cloudId;

    private String appId;

    private String serviceName;

    private CustomValidateRuleParam customValidateRuleParam;

    private CustomValidateRuleResult customValidateRuleResult;

    /**
     * Leaves every field null, including the service identifiers.
     */
    public CustomDeleteEntity() {
    }

    public CustomDeleteEntity(String cloudId, String appId, String serviceName) {
        this.cloudId = cloudId;
        this.appId = appId;
        this.serviceName = serviceName;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getAppId() {
        return appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setCustomValidateRuleParam(CustomValidateRuleParam customValidateRuleParam) {
        this.customValidateRuleParam = customValidateRuleParam;
    }

    public void setCustomValidateRuleResult(CustomValidateRuleResult customValidateRuleResult) {
        this.customValidateRuleResult = customValidateRuleResult;
    }
}
