/*
 * Allows the expire operation only on relations whose businessstatus equals the BUSINESS_EFF code.
 * Every other record gets an error.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hrpi.common.enums.BusinessStatusEnum;

public final class EmpSupRelExpireValidator extends HRDataBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Set<String> fieldKeySet = super.preparePropertys();
		fieldKeySet.add("businessstatus");

		return fieldKeySet;
	}


	@Override
	public void validate() {
		super.validate();
		for (ExtendedDataEntity dataEntity : dataEntities) {
			// equals is called on the enum code, so a null status is reported as an error instead
			// of throwing.
			if (!BusinessStatusEnum.BUSINESS_EFF.getCode().equals(dataEntity.getDataEntity().getString("businessstatus"))) {
				addErrorMessage(dataEntity,
						ResManager.loadKDString("只允许失效状态为“生效中”的关系", "EmpSupRelExpireValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
			}
		}
	}
}
