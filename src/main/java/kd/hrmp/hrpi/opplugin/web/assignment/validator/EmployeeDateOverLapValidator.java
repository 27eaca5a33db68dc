/*
 * Ensures that an employee has no two effective primary assignments whose date spans overlap. The
 * caller passes in afterTimeLineDys, the timeline records as they stand after the change; this
 * list must not be null. validate groups the effective records in that list by employee id. Each
 * incoming effective primary record is then checked against every primary record of the same
 * employee that belongs to a different assignment.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.common.enums.AssignmentStatusEnum;

/**
 * 同一员工只能有一个生效的主任职且不能有时间重叠的校验器
 */
public final class EmployeeDateOverLapValidator extends AbstractValidator {
	private List<DynamicObject> afterTimeLineDys;

	public EmployeeDateOverLapValidator(List<DynamicObject> afterTimeLineDys) {
		this.afterTimeLineDys = afterTimeLineDys;
	}

	@Override
	public void validate() {
		Map<Long, List<DynamicObject>> employeeDysMap = (afterTimeLineDys.stream().filter(dy ->
				HRStringUtils.equals(dy.getString("assignmentstatus"), AssignmentStatusEnum.EFFECT.getValue()))
				.collect(Collectors.groupingBy(dy -> dy.getLong("employee.id"))));
		for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			// Only an incoming record that is both effective and primary starts the overlap check.
			boolean isEffectivePrimary = HRStringUtils.equals(dataEntity.getString("assignmentstatus"), AssignmentStatusEnum.EFFECT.getValue()) && dataEntity.getBoolean("isprimary");
			if (isEffectivePrimary) {
				Date curStartDate = dataEntity.getDate("startdate");
				Date curEndDate = dataEntity.getDate("enddate");

				//非系统最大日期
				if (dataEntity.getDataEntityState().getFromDatabase() || !dataEntity.getBoolean("isprimary") || !HRDateTimeUtils.isOverSysMaxDateThreshold(curEndDate)) {
					long employeeId = dataEntity.getLong("employee.id");
					List<DynamicObject> employeeDys = employeeDysMap.get(employeeId);
					if (!CollectionUtils.isEmpty(employeeDys)) {
						long assignmentId = dataEntity.getLong("assignment.id");
						for (DynamicObject dy : employeeDys) {
							// Comparing by assignment id keeps a record from clashing with its own
							// timeline entries.
							if (assignmentId != dy.getLong("assignment.id") && dy.getBoolean("isprimary")) {
								Date startDate = dy.getDate("startdate");
								Date endDate = dy.getDate("enddate");

								//判断有没有日期重叠
								boolean noOverlap = curEndDate.before(startDate) || curStartDate.after(endDate);
								if (noOverlap) {
									continue;
								}
								// The error is added once for each overlapping record, so one
								// entity can collect several identical messages.
								this.addFatalErrorMessage(extendedDataEntity,
										ResManager.loadKDString("同一个员工，在同一时间下，只能有一个生效的主组织分配。", "EmployeeDateOverLapValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
							}
						}
					}
				}
			}
		}
	}


}
