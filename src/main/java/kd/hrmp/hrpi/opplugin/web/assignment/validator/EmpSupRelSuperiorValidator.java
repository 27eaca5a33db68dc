/*
 * Forbids naming an employee as their own reporting superior. The record's employee id is compared
 * with the employee id of the record behind superiorempposorgrel.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public final class EmpSupRelSuperiorValidator extends HRDataBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Set<String> fieldKeySet = super.preparePropertys();
		fieldKeySet.add("employee.id");
		fieldKeySet.add("superiorempposorgrel.employee.id");
		return fieldKeySet;
	}

	@Override
	public void validate() {
		super.validate();
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject superiorDy = dataEntity.getDataEntity().getDynamicObject("superiorempposorgrel");
			// With no superior set, the superior id becomes 0. A record whose employee id is also
			// 0 is then flagged, while one with a real employee id passes.
			long superiorEmployeeId = superiorDy != null ? superiorDy.getLong("employee.id") : 0L;
			long employeeId = dataEntity.getDataEntity().getLong("employee.id");
			if (superiorEmployeeId == employeeId) {
				addErrorMessage(dataEntity, ResManager.loadKDString("汇报上级不允许填写本人。",
						"EmpSupRelSuperiorValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
			}
		}
	}

}
