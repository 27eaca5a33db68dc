/*
 * Rejects records whose chosen company differs from the company that the chosen department belongs
 * to. preparePropertys adds the adminorg and company fields to the properties that are loaded.
 * validate then compares, for each record, the company id with the department's belongcompany_id
 * and adds an error naming the department when they differ.
 */
package kd.hrmp.hrpi.opplugin.web.validator.common;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * description：部门`所属公司`校验类
 *
 */
public final class BelongCompanyValidator extends HRDataBaseValidator {

    private static final Log LOG  = LogFactory.getLog(BelongCompanyValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();
        fields.add("adminorg");
        fields.add("company");
        return fields;
    }

    @Override
    public void validate() {
        LOG.info("BelongCompanyValidator.validate");
        // The base validation runs first, and its checks apply to the same batch before this
        // comparison.
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            DynamicObject adminOrgDy = dy.getDynamicObject("adminorg");
            DynamicObject companyDy = dy.getDynamicObject("company");
            // A record with either field empty is skipped, so only filled pairs are compared; for
            // example company id 100 against belongcompany_id 200 fails, while 100 against 100
            // passes.
            if (adminOrgDy != null && companyDy != null) {
                if (companyDy.getLong("id") != adminOrgDy.getLong("belongcompany_id")) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("部门“%1$s”所属公司填写错误。",
                            "BelongCompanyValidator_0", "hrmp-hrpi-opplugin", adminOrgDy.getString("name")));
                }
            }
        }
    }

}
