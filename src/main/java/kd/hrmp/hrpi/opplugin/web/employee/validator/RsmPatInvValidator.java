/*
 * Rejects any record whose patent-term start date falls after its end date by adding a fatal error
 * message to that record. The check runs only when both dates are present, so a record with a
 * blank date passes.
 */
package kd.hrmp.hrpi.opplugin.web.employee.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 专利与署名信息校验
 * 
 */
public final class RsmPatInvValidator extends HRDataBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Set<String> propertySet = super.preparePropertys();
		// Both date fields are requested here so that validate can read them from each entity.
		propertySet.add("ptstartdate");
		propertySet.add("ptendingdate");
		return propertySet;
	}

	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			DynamicObject bill = dataEntity.getDataEntity();
			// after() is strict, so equal start and end dates pass and only a strictly later start
			// date fails.
			if (!HRObjectUtils.isEmpty(bill.getDate("ptstartdate"))
					&& !HRObjectUtils.isEmpty(bill.getDate("ptendingdate"))
					&& bill.getDate("ptstartdate").after(bill.getDate("ptendingdate"))) {
				addFatalErrorMessage(dataEntity,
						ResManager.loadKDString("专利期限开始日期应早于或等于专利期限结束日期。", "RsmPatInvValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
			}
		}

	}

}
