/*
 * Save operation for personal certificate rows. It keeps one major certificate per employee, fills
 * blank certificate fields from the employee record, and copies the major certificate's birthday
 * back to the employee. beginOperationTransaction settles the major flag within the batch, fills
 * the defaults, and hands the chosen ids to IPerCreApplicationService. After the transaction,
 * endOperationTransaction runs the birthday sync only for the save key. The sync submits a
 * separate confirmchange operation on hrpi_employee.
 */
package kd.hrmp.hrpi.opplugin.web.employee.attach;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.history.util.HisModelCopyUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hrpi.business.application.service.IEmployeeApplicationService;
import kd.hrmp.hrpi.business.application.service.IPerCreApplicationService;
import kd.hrmp.hrpi.common.util.DateUtil;
import kd.hrmp.hrpi.opplugin.web.employee.validator.PerCreValidator;

/**
 * @description：个人证件信息保存
 */

public final class PerCreSaveOp extends HRDataBaseOp {
	private static final Log LOGGER = LogFactory.getLog(PerCreSaveOp.class);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {

		// Adding birthday to the field keys makes the platform load it onto each entity, since
		// both the default-filling and sync steps read it.
		e.getFieldKeys().add("birthday");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		super.onAddValidators(args);
		args.addValidator(new PerCreValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		super.beginOperationTransaction(args);
		DynamicObject[] perCreDys = args.getDataEntities();

		// Maps each employee to one major certificate id. The merge keeps the later row, so if
		// rows 11 and 12 of one employee are both major, the map holds 12.
		Map<Long, Long> employeeIdCreIdMap = Stream.of(perCreDys).filter(perCreDy -> perCreDy.getBoolean("ismajor")).collect(Collectors.toMap(perCreDy -> perCreDy.getLong("employee.id"), perCreDy -> perCreDy.getLong("id"), (oldValue, newValue) -> newValue));
		// Only rows that have an employee contribute ids, and the query reads just the five fields
		// used as defaults below.
		List<Long> employeeIds = Arrays.stream(perCreDys).filter(perCreDy -> null != perCreDy.get("employee.id")).map(v -> v.getLong("employee.id")).collect(Collectors.toList());
		DynamicObject[] pernontspropDys = IEmployeeApplicationService.getInstance().queryEmployee("name,gender,folk,nationality,birthday", new QFilter("id", "in", employeeIds).toArray());
		// Collectors.toMap without a merge function throws IllegalStateException if an id appears
		// twice in the result.
		Map<Long, DynamicObject> employeeMap = Arrays.stream(pernontspropDys).collect(Collectors.toMap(v -> v.getLong("id"), v -> v));
		for (DynamicObject perCreDy : perCreDys) {
			if (perCreDy.getBoolean("ismajor")) {
				Long employeeId = perCreDy.getLong("employee.id");
				Long id = perCreDy.getLong("id");
				// Any major row other than the one chosen for its employee loses the flag, leaving
				// row 12 as the only major certificate in the example above.
				if (!id.equals(employeeIdCreIdMap.get(employeeId))) {
					perCreDy.set("ismajor", "0");
				}
			}
			if (null != perCreDy.get("employee.id")) {
				// 取出员工的姓名、性别、民族、国籍,出生日期，如果证件的上述字段没有填，则填入员工人员基本信息即pernontsprop对应的值
				long employeeId = perCreDy.getLong("employee.id");
				DynamicObject pernontspropDy = employeeMap.get(employeeId);
				if (null != pernontspropDy) {
					String name = pernontspropDy.getString("name");
					DynamicObject gender = pernontspropDy.getDynamicObject("gender");
					DynamicObject folk = pernontspropDy.getDynamicObject("folk");
					DynamicObject nationality = pernontspropDy.getDynamicObject("nationality");
					Date birthday = pernontspropDy.getDate("birthday");
					// Each field is filled only when the certificate's own value is empty, so
					// entered values are kept and an employee missing from the query leaves the
					// row unchanged.
					if (StringUtils.isEmpty(perCreDy.getString("percardname"))) {
						perCreDy.set("percardname", name);
					}
					if (null == perCreDy.get("gender")) {
						perCreDy.set("gender", gender);
					}
					if (null == perCreDy.get("folk")) {
						perCreDy.set("folk", folk);
					}
					if (null == perCreDy.get("nationality")) {
						perCreDy.set("nationality", nationality);
					}
					if (null == perCreDy.get("birthday")) {
						perCreDy.set("birthday", birthday);
					}
				}
			}
		}
		// The map is passed once, after every batch row has been adjusted; it is empty when no row
		// is major.
		IPerCreApplicationService.getInstance().setIsMajorWithOthers(employeeIdCreIdMap);
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		DynamicObject[] dataEntities = e.getDataEntities();
		String operationKey = e.getOperationKey();
		// Only the save key triggers the birthday sync; any other key does nothing here.
		switch (operationKey) {
			case "save":
				syncBirthdayToEmployeeInfo(dataEntities);
				break;
			default:
				break;
		}
	}

	private void syncBirthdayToEmployeeInfo(DynamicObject[] dataEntities) {
		// When the option variable hr_hpfstag_of_datasource is the string true, the sync is
		// skipped and only logged.
		if (HRStringUtils.equals(Boolean.TRUE.toString(), this.getOption().getVariables().get("hr_hpfstag_of_datasource"))) {
			LOGGER.info("provider by hpfs, not sync birthday to employee info");
			return;
		}
		if (ObjectUtils.isEmpty(dataEntities)) {
			return;
		}
		// 仅当个人证件信息为主要证件且出生日期有值时才同步更新人员信息出生日期
		Map<Long, DynamicObject> entityMap = Arrays.stream(dataEntities)
				.filter(dataEntity -> dataEntity.getBoolean("ismajor") && dataEntity.getDate("birthday") != null)
				.collect(Collectors.toMap(entity -> entity.getLong("employee.id"), entity -> entity, (existing, replacement) -> existing));
		// entityMap holds only major certificates that have a birthday, and on duplicates the
		// first row in the array wins, unlike the last-wins rule above. Employees are loaded by
		// these keys, so each loaded employee has an entry.
		DynamicObject[] employees = IEmployeeApplicationService.getInstance().loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", entityMap.keySet())});
		if (ObjectUtils.isEmpty(employees)) {
			return;
		}
		List<DynamicObject> employeeList = new ArrayList<>(10);
		Arrays.stream(employees).forEach(employee -> {
			Date birthday = DateUtil.getDateOnly(entityMap.get(employee.getLong("id")).getDate("birthday"));
			// The comparison is date-only, so 1990-05-01 10:00 against 1990-05-01 00:00 is equal
			// and causes no update, while a null employee birthday always updates.
			if (employee.getDate("birthday") == null || DateUtil.getDateOnly(employee.getDate("birthday")).compareTo(birthday) != 0) {
				employee.set("birthday", entityMap.get(employee.getLong("id")).getDate("birthday"));
				employeeList.add(employee);
			}
		});
		if (employeeList.size() > 0) {
			HisModelCopyUtil hisModelCopyUtil = new HisModelCopyUtil();
			HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrpi_employee");
			// Changed employees are copied with HisModelCopyUtil and the hrpi_employee helper, and
			// each copy gets bsed set to the current time.
			List<DynamicObject> updateDynamicObjectList = hisModelCopyUtil.copyTempVersionDataList(employeeList, hrBaseServiceHelper);
			updateDynamicObjectList.forEach(updateDy -> updateDy.set("bsed", new Date()));
			OperationServiceImpl operationService = new OperationServiceImpl();
			OperateOption option = OperateOption.create();
			// The confirmchange result is only logged, so a failed sync does not fail this save.
			option.setVariableValue("ishasright", Boolean.TRUE.toString());
			option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
			OperationResult operationResult = operationService.localInvokeOperation("confirmchange", updateDynamicObjectList.toArray(new DynamicObject[0]), option);
			LOGGER.info("证件信息同步人员出生日期结果：{}", operationResult);
		}
	}
}
