/*
 * Rejects each record whose report start date falls outside the date span of its linked
 * empposorgrel record. preparePropertys loads the linked record's start and end dates along with
 * the record's own start date, and validate compares them as epoch milliseconds. A record with no
 * linked empposorgrel or no start date is not checked.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public final class EmpSupRelEmpposorelDateValidator extends HRDataBaseValidator {

	@Override
	public Set<String> preparePropertys() {
		Set<String> fieldKeySet = super.preparePropertys();
		fieldKeySet.add("empposorgrel");
		fieldKeySet.add("empposorgrel.startdate");
		fieldKeySet.add("empposorgrel.enddate");
		fieldKeySet.add("startdate");
		return fieldKeySet;
	}

	@Override
	public void validate() {
		super.validate();
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject dy = dataEntity.getDataEntity();
			DynamicObject empposorgrelDy = dy.getDynamicObject("empposorgrel");
			Date startDate = dy.getDate("startdate");
			if (empposorgrelDy != null && startDate != null) {
				long startTime = startDate.getTime();
				long empStartTime = empposorgrelDy.getDate("startdate").getTime();
				long empEndTime = empposorgrelDy.getDate("enddate").getTime();
				// Both bounds are inclusive: with a span of 100 to 200 ms, a start of 200 passes
				// and 201 fails.
				if (empStartTime > startTime || empEndTime < startTime) {
					addErrorMessage(dataEntity,
							ResManager.loadKDString("当前汇报开始日期不在该任职的时间范围内。",
									"EmpSupRelEmpposorelDateValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
				}
			}
		}
	}

}
