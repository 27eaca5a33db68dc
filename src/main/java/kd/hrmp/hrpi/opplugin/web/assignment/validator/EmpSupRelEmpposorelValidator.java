/*
 * Rejects records whose linked empposorgrel belongs to a different assignment than the record's
 * own. Both sides are compared by assignment id, and a record without a linked empposorgrel passes
 * unchecked.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public final class EmpSupRelEmpposorelValidator extends HRDataBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Set<String> fieldKeySet = super.preparePropertys();
		fieldKeySet.add("assignment");
		fieldKeySet.add("empposorgrel");
		// Loads the linked record's assignment so that the read of assignment.id on the linked
		// object has data to return.
		fieldKeySet.add("empposorgrel.assignment");
		return fieldKeySet;
	}

	@Override
	public void validate() {
		super.validate();
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject dy = dataEntity.getDataEntity();
			DynamicObject empposorgrelDy = dy.getDynamicObject("empposorgrel");
			if (empposorgrelDy != null) {
				long empAssignmentId = empposorgrelDy.getLong("assignment.id");
				long assignmentId = dy.getLong("assignment.id");
				if (empAssignmentId != assignmentId) {
					addErrorMessage(dataEntity, ResManager.loadKDString("当前组织分配下不存在该任职。",
							"EmpSupRelEmpposorelValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
				}
			}

		}
	}

}
