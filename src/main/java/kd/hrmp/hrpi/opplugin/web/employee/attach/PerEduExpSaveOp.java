/*
 * Before the save transaction, keeps one highest-degree education row per employee in the batch.
 * The last flagged row in the array wins, and the employee's other flagged rows are set to false.
 * The resulting employee-to-row map is then passed to IPerEduExpApplicationService.
 */
package kd.hrmp.hrpi.opplugin.web.employee.attach;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hrpi.business.application.service.IPerEduExpApplicationService;

/**
 * @description：学历设置最高学历标记
 */

public final class PerEduExpSaveOp extends HRDataBaseOp {

	/**
	 * 通过ishighestdegree字段标记学历是否最高，如果多次学历有多个最高学历标记，则默认最晚填写的学历为最高学历
	 *
	 * @param args 参数
	 */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		super.beginOperationTransaction(args);
		DynamicObject[] perEduExpDys = args.getDataEntities();
		// The merge keeps the newer value, so for flagged rows 5 then 8 of one employee the map
		// holds 8.
		Map<Long, Long> employeeIdEduIdMap = Stream.of(perEduExpDys)
				.filter(perEduExpDy -> perEduExpDy.getBoolean("ishighestdegree"))
				.collect(Collectors.toMap(perEduExpDy -> perEduExpDy.getLong("employee.id"), perEduExpDy -> perEduExpDy.getLong("id"), (oldValue, newValue) -> newValue));
		for (DynamicObject perEduExpDy : perEduExpDys) {
			if (perEduExpDy.getBoolean("ishighestdegree")) {
				Long employeeId = perEduExpDy.getLong("employee.id");
				Long id = perEduExpDy.getLong("id");
				if (!id.equals(employeeIdEduIdMap.get(employeeId))) {
					perEduExpDy.set("ishighestdegree", Boolean.FALSE);
				}
			}
		}
		IPerEduExpApplicationService.getInstance().setIsHighestDegreeWithOthers(employeeIdEduIdMap);
	}
}
