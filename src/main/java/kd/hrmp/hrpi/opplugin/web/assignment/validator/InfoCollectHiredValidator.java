/*
 * Screens records before information collection starts. A record passes only when its employee is
 * hired and its assignmentstatus is EFFECT, and its primary key is then added to the successPkIds
 * list the caller supplied. A first pass sets warnLevel if any record passes. If so, failures are
 * reported as warnings so that the passing records can still be submitted; if none pass, every
 * failure is fatal. The caller reads successPkIds after validation.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.hrmp.hrpi.common.enums.AssignmentStatusEnum;

/**
 * 非在职人员校验器
 */
public final class InfoCollectHiredValidator extends HRDataBaseValidator {

	private List<Object> successPkIds;


	public InfoCollectHiredValidator(List<Object> successPkIds) {
		this.successPkIds = successPkIds;
	}

	@Override
	public void validate() {
		super.validate();
		// Messages are prefixed with the employee number so that the user can tell which person
		// each one refers to.
		this.getValidateContext().setValidatePrefix("employee.empnumber");
		Set<Long> employeeIds = Arrays.stream(this.getDataEntities()).map(
				e -> e.getDataEntity().getLong("employee.id")).collect(Collectors.toSet());
		// One batch call covers all employees instead of one lookup per record.
		Map<Long, Boolean> employeeHiredMap = IEmployeeApplicationService.getInstance().checkEmployeeIsHired(employeeIds);
		//在职人员有一个生效的任职记录，那所有的都是警告级，让提交有机会成功
		boolean warnLevel = false;
		for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
			String assignmentStatus = dataEntity.getDataEntity().getString("assignmentstatus");
			Boolean isHired = employeeHiredMap.get(dataEntity.getDataEntity().getLong("employee.id"));
			// A single passing record is enough to downgrade every failure to a warning, hence the
			// early break.
			if (isHired != null && isHired && AssignmentStatusEnum.EFFECT.getValue().equals(assignmentStatus)) {
				warnLevel = true;
				break;
			}
		}

		for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
			if (!Boolean.TRUE.equals(employeeHiredMap.get(dataEntity.getDataEntity().getLong("employee.id")))) {
				if (warnLevel) {//警告级别
					this.addWarningMessage(dataEntity, ResManager.loadKDString("非在职人员无法继续发起信息采集。", "InfoCollectHiredValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
				} else {
					addFatalErrorMessage(dataEntity, ResManager.loadKDString("非在职人员无法继续发起信息采集。", "InfoCollectHiredValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
				}
			} else if (!AssignmentStatusEnum.EFFECT.getValue().equals(dataEntity.getDataEntity().getString("assignmentstatus"))) {
				if (warnLevel) {//警告级别
					this.addWarningMessage(dataEntity, ResManager.loadKDString("组织分配状态不等于生效无法继续发起信息采集。", "InfoCollectHiredValidator_1", "hrmp-hrpi-opplugin", new Object[0]));
				} else {
					addFatalErrorMessage(dataEntity, ResManager.loadKDString("组织分配状态不等于生效无法继续发起信息采集。", "InfoCollectHiredValidator_1", "hrmp-hrpi-opplugin", new Object[0]));
				}
			} else {
				// The list passed to the constructor is changed in place; only records without any
				// message are added.
				successPkIds.add(dataEntity.getDataEntity().getPkValue());
			}
		}
	}
}
