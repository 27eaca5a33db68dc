/*
 * Validates employee tax records of the CN tax form on the save operation before they are stored.
 * Each record runs through a chain of per-record checks (dates, employee identity fields, tax
 * status, phone/email format, address hierarchy, overseas fields, investment pair), and the first
 * failing check skips the rest for that record. Records that pass everything are collected. When
 * the application service reports that assignment uniqueness is enforced, they are then tested for
 * overlapping normal-status periods against each other and the database. Edited records whose
 * period shrank or whose status changed from stopped to normal get a second overlap pass over the
 * timeline rows their save would produce. The "isPageSave" option variable switches several checks
 * between form-page saves and list/batch saves.
 */
package kd.hrmp.hrpi.opplugin.web.employee.validator;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.domain.model.timeline.TimelineHandlerResult;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hrpi.business.application.service.IEmployeeTaxCNApplicationService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeTaxCNDomainService;
import kd.hrmp.hrpi.common.constants.attach.PercreConstants;
import kd.sdk.hr.hbp.business.helper.timeline.TimelineServiceHelper;

/**
 * @description 员工个税信息保存校验器
 */
public class EmployeeTaxCNSaveValidator extends HRDataBaseValidator {

	@Override
	public void validate() {
		// Base validation runs first; the tax-specific checks below run only for the "save"
		// operate key, so other operations on this entity pass through untouched.
		super.validate();
		if ("save".equals(this.getOperateKey())) {
			this.validateSave();
		}

	}

	private void validateSave() {
		// Read once per batch; it decides whether the per-record effective periods are collected
		// and whether the cross-record overlap checks run at all.
		boolean isAssignmentUnique = IEmployeeTaxCNApplicationService.getInstance().isAssignmentUnique();
		Map<String, String> variables = getOption().getVariables();
		String isPageSave = variables.get("isPageSave");
		// 如果是列表保存
		if (!"1".equals(isPageSave)) {
			// Fill happens before anything reads employee fields, because the later checks rely on
			// credentials, nationality, birthday and gender being present on each record.
			this.fillEmployeeInfo(this.dataEntities);
		}

		Set<Long> taxUnitIds = new HashSet<>(dataEntities.length);
		Set<Long> employeeIds = new HashSet<>(dataEntities.length);

		// The helper fills both sets from every incoming record. One batch query for existing tax
		// records can then serve the tax-status check of all records.
		EmployeeTaxCNValidatorHelper.collectAllEmployeeAndTaxUnit(this.dataEntities, employeeIds, taxUnitIds);

		// The result is keyed as "employeeId_taxUnitId", which is the key validatorTaxStatus
		// builds to find a record's existing siblings.
		Map<String, List<DynamicObject>> employeeTaxCNMapForTaxStatus = IEmployeeTaxCNApplicationService
				.getInstance().queryExistEmployeeTaxCNByEmployeeIdAndTaxUnitId(employeeIds, taxUnitIds);

		Set<Long> passAssignmentIds = new HashSet<>(dataEntities.length);
		Set<Long> passDataIdSet = new HashSet<>(dataEntities.length);

		// Shared by collectPassInfo (filled with the periods of passing in-batch records) and both
		// overlap checks, so batch records are compared with each other as well as with stored
		// data.
		Map<Long, List<DynamicObject>> employeeTaxCNMap = new HashMap<>(dataEntities.length);
		List<ExtendedDataEntity> passDataList = new ArrayList<>(10);
		// Each check returns false after adding its own message, and continue then skips the
		// remaining checks, so a record reports errors from at most one check group per save.
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			// 日期校验
			if (!validatorDate(dataEntity)) {
				continue;
			}
			// 校验未存储人员信息
			if (!validatorUnStoredInfo(dataEntity)) {
				continue;
			}
			// 校验个税状态
			if (!validatorTaxStatus(dataEntity, employeeTaxCNMapForTaxStatus)) {
				continue;
			}
			// 格式校验
			if (!this.validateFormat(dataEntity)) {
				continue;
			}

			// 经常居住地、联系地址、户籍所在地
			if (!this.validateAddress(dataEntity)) {
				continue;
			}

			// 境外人员信息
			if (!this.validateOverSeasPersonInfo(dataEntity)) {
				continue;
			}

			// 投资比例与投资总额
			if (!this.validateInvestInfo(dataEntity)) {
				continue;
			}

			collectPassInfo(dataEntity, passDataList, employeeIds, passDataIdSet, passAssignmentIds, employeeTaxCNMap,
					isAssignmentUnique);
		}
		// Unsaved records carry id 0. Dropping it leaves only stored ids in the set handed to the
		// assignment query.
		passDataIdSet.remove(0L);
		// Without assignment uniqueness the pass lists built above are not used any further.
		if (!isAssignmentUnique) {
			return;
		}

		Map<Long, List<DynamicObject>> employeeTaxCNMapFromDB = IEmployeeTaxCNApplicationService.getInstance()
				.queryExistEmployeeTaxCNByAssigmentId(passAssignmentIds, passDataIdSet);

		// checkOverlap runs first and removes records it already failed from passDataList, so
		// checkChangeDataEffect does not report them a second time.
		checkOverlap(passDataList, employeeTaxCNMap, employeeTaxCNMapFromDB);
		this.checkChangeDataEffect(passDataList, employeeTaxCNMap, employeeTaxCNMapFromDB);

	}

	/**
	 * Reports records whose period conflicts with another normal-status record of the same
	 * assignment. Conflicts from the in-batch map and from the database map are merged into one
	 * fatal message per record.
	 */
	private void checkOverlap(List<ExtendedDataEntity> passDataList,
			Map<Long, List<DynamicObject>> employeeTaxCNMap, Map<Long, List<DynamicObject>> employeeTaxCNMapFromDB) {
		for (Iterator<ExtendedDataEntity> iterator = passDataList.iterator(); iterator.hasNext();) {
			ExtendedDataEntity dataEntity = iterator.next();
			DynamicObject data = dataEntity.getDataEntity();
			// The helper is called twice with the same record, once per source map. Its results
			// are concatenated, so a conflict can come from a sibling in this batch or from a
			// stored row.
			List<DynamicObject> conflictList = new ArrayList<>(
					EmployeeTaxCNValidatorHelper.checkAssigmentUnique(data, employeeTaxCNMap));
			conflictList.addAll(EmployeeTaxCNValidatorHelper.checkAssigmentUnique(data, employeeTaxCNMapFromDB));
			// 如果没有重叠的数据
			if (conflictList.isEmpty()) {
				continue;
			}
			// 如果有重叠的数据
			Set<String> dateStrSet = new HashSet<>(conflictList.size());
			Set<String> taxUnitNameSet = new HashSet<>(conflictList.size());
			for (DynamicObject conflict : conflictList) {
				Date conflictStart = conflict.getDate("startdate");
				Date conflictEnd = conflict.getDate("enddate");
				// Each range is rendered as "start~end" in yyyy-MM-dd form. HashSet iteration
				// order is unspecified, so the order of ranges in the message may vary between
				// runs.
				dateStrSet.add(DateUtils.formatDate(conflictStart, new Object[]{"yyyy-MM-dd"}) + "~" + DateUtils.formatDate(conflictEnd, new Object[]{"yyyy-MM-dd"}));
				taxUnitNameSet.add(conflict.getString("taxunit.name"));
			}
			// 添加错误消息
			String errorMsg = ResManager.loadKDString(
					"组织分配号在一个时点只能在一个纳税单位创建个税状态为“正常”的个税信息：{0}间已创建纳税单位为“{1}”的员工个税信息。",
					"EmployeeTaxCNSaveValidator_0", "hrmp-hrpi-opplugin");
			StringBuilder dateStrBuilder = new StringBuilder();
			StringBuilder taxUnitNameBuilder = new StringBuilder();
			for (String dateStr : dateStrSet) {
				if (dateStrBuilder.length() > 0) {
					dateStrBuilder.append('、');
				}
				dateStrBuilder.append(dateStr);
			}

			for (String taxUnitName : taxUnitNameSet) {
				if (taxUnitNameBuilder.length() > 0) {
					taxUnitNameBuilder.append('、');
				}
				taxUnitNameBuilder.append(taxUnitName);
			}

			this.addFatalErrorMessage(dataEntity, MessageFormat.format(errorMsg, dateStrBuilder.toString(), taxUnitNameBuilder.toString()));
			// Removing through the iterator keeps passDataList consistent while looping and
			// excludes this record from checkChangeDataEffect.
			iterator.remove();

		}
	}

	/**
	 * Records without an employee are silently left out of all later overlap checks; no message is
	 * added for them here.
	 */
	private void collectPassInfo(ExtendedDataEntity dataEntity, List<ExtendedDataEntity> passDataList,
			Set<Long> employeeIds, Set<Long> passDataIdSet, Set<Long> passAssignmentIds,
			Map<Long, List<DynamicObject>> employeeTaxCNMap, boolean isAssignmentUnique) {
		DynamicObject employee = dataEntity.getDataEntity().getDynamicObject("employee");
		if (employee == null) {
			return;
		}
		passDataList.add(dataEntity);
		// employeeIds is the same set filled before the loop, so this add only repeats ids already
		// collected.
		employeeIds.add(employee.getLong("id"));
		passDataIdSet.add(dataEntity.getDataEntity().getLong("id"));
		passAssignmentIds.add(dataEntity.getDataEntity().getLong("assignment.id"));
		// Periods are collected only in uniqueness mode, since employeeTaxCNMap is read only by
		// the overlap checks that run in that mode.
		if (isAssignmentUnique) {
			// 如果是校验组织分配号唯一性，则需要收集该单号的生效区间
			EmployeeTaxCNValidatorHelper.collectNewEmployeeTaxCNInfo(dataEntity.getDataEntity(), employeeTaxCNMap);
		}
	}

	/**
	 * 境外人员信息
	 */
	private boolean validateOverSeasPersonInfo(ExtendedDataEntity dataEntity) {
		// 是否页面保存
		Map<String, String> variables = getOption().getVariables();
		String isPageSave = variables.get("isPageSave");
		// Page saves skip these checks entirely; only list/batch saves must carry the overseas
		// fields.
		if ("1".equals(isPageSave)) {
			return true;
		}
		DynamicObject data = dataEntity.getDataEntity();
		// The value may be a loaded DynamicObject or a raw Long id, depending on how the record
		// was built. Both are reduced to an id, and null or any other type becomes 0.
		Object credentialstype = data.get("credentialstype");
		long credentialstypeId;
		if (credentialstype == null) {
			credentialstypeId = 0L;
		} else {
			if (credentialstype instanceof DynamicObject) {
				credentialstypeId = ((DynamicObject) credentialstype).getLong("id");
			} else if (credentialstype instanceof Long) {
				credentialstypeId = (Long) credentialstype;
			} else {
				credentialstypeId = 0L;
			}
		}
		// 如果证件类型为居民身份证，则不需要校验
		boolean isResidentIDCard = PercreConstants.CREDENTIALSTYPE_ID_CHINESE.longValue() == credentialstypeId;
		// When the id is 0 it never equals 1010, so a record without a credential type gets all
		// four overseas checks.
		boolean result = true;
		if (isResidentIDCard) {
			return result;
		}

		// The four checks do not return early, so a record missing several fields gets one message
		// per missing field.
		if (HRStringUtils.isEmpty(data.getString("taxreason"))) {
			String errorMsg = ResManager.loadKDString("请填写“涉税事由”。", "EmployeeTaxCNSaveValidator_27", "hrmp-hrpi-opplugin");
			addErrorMessage(dataEntity, errorMsg);
			result = false;
		}

		if (HRStringUtils.isEmpty(data.getString("birthplace"))) {
			String errorMsg = ResManager.loadKDString("请填写“出生地（税局）”。", "EmployeeTaxCNSaveValidator_28", "hrmp-hrpi-opplugin");
			addErrorMessage(dataEntity, errorMsg);
			result = false;
		}

		if (data.getDate("firstentrydate") == null) {
			String errorMsg = ResManager.loadKDString("请填写“首次入境日期”。", "EmployeeTaxCNSaveValidator_29", "hrmp-hrpi-opplugin");
			addErrorMessage(dataEntity, errorMsg);
			result = false;
		}

		if (data.getDate("departdate") == null) {
			String errorMsg = ResManager.loadKDString("请填写“预计离境日期”。", "EmployeeTaxCNSaveValidator_30", "hrmp-hrpi-opplugin");
			addErrorMessage(dataEntity, errorMsg);
			result = false;
		}
		return result;
	}

	/**
	 * 投资比例与个人投资总额
	 */
	private boolean validateInvestInfo(ExtendedDataEntity dataEntity) {
		DynamicObject data = dataEntity.getDataEntity();

		BigDecimal investTotal = data.getBigDecimal("investtotal");
		BigDecimal investRatio = data.getBigDecimal("investratio");

		// Zero counts as not filled. Example: total 100 with ratio 0 fails with the "fill ratio"
		// message, while both null or both zero pass.
		boolean hasInvestTotal = investTotal != null && investTotal.compareTo(BigDecimal.ZERO) != 0;
		boolean hasInvestRatio = investRatio != null && investRatio.compareTo(BigDecimal.ZERO) != 0;

		if (hasInvestTotal && !hasInvestRatio) {
			String msg = ResManager.loadKDString("“个人投资总额”与“个人投资比例”必须同时维护，请填写“个人投资比例”。", "EmployeeTaxCNSaveValidator_32",
					"hrmp-hrpi-opplugin");
			addErrorMessage(dataEntity, msg);
			return false;
		}

		if (hasInvestRatio && !hasInvestTotal) {
			String msg = ResManager.loadKDString("“个人投资总额”与“个人投资比例”必须同时维护，请填写“个人投资总额”。", "EmployeeTaxCNSaveValidator_33",
					"hrmp-hrpi-opplugin");
			addErrorMessage(dataEntity, msg);
			return false;
		}
		return true;
	}

	/**
	 * Order checks for both date pairs apply to every save kind, and each pair is compared only
	 * when both ends are set. before() is strict, so equal dates pass.
	 */
	private boolean validatorDate(ExtendedDataEntity dataEntity) {
		DynamicObject data = dataEntity.getDataEntity();

		Date empDate = data.getDate("empdate");
		Date quitDate = data.getDate("quitdate");
		Date firstEntryDate = data.getDate("firstentrydate");
		Date departDate = data.getDate("departdate");

		if (empDate == null || quitDate == null) {
			// do nothing
		} else if (quitDate.before(empDate)) {
			String errorMsg = ResManager.loadKDString("离职日期不能早于任职受雇从业日期。", "EmployeeTaxCNSaveValidator_8",
					"hrmp-hrpi-opplugin");
			addErrorMessage(dataEntity, errorMsg);
			return false;
		}

		if (firstEntryDate == null || departDate == null) {
			// do nothing
		} else if (departDate.before(firstEntryDate)) {
			String errorMsg = ResManager.loadKDString("预计离境日期不能早于首次入境日期。", "EmployeeTaxCNSaveValidator_9",
					"hrmp-hrpi-opplugin");
			addErrorMessage(dataEntity, errorMsg);
			return false;
		}

		// 是否页面保存
		Map<String, String> variables = getOption().getVariables();
		String isPageSave = variables.get("isPageSave");
		if ("1".equals(isPageSave)) {
			return true;
		}

		/*
		 * 以下校验仅在非页面保存时执行
		 */

		// 雇佣类型为“4”的时候，不校验
		if (!"4".equals(data.getString("emptype"))) {
			// Only non-page saves require the employment date, and only when emptype is not "4".
			// Page saves return before reaching this.
			if (empDate == null) {
				String errorMsg = ResManager.loadKDString("任职受雇从业日期”不能为空。", "EmployeeTaxCNSaveValidator_10",
						"hrmp-hrpi-opplugin");
				addErrorMessage(dataEntity, errorMsg);
				return false;
			}
		}
		return true;
	}

	/**
	 * Enforces that the earliest segment for one employee and tax unit is never in stopped status
	 * ("0"). This is judged by where the record's start date would place it among the existing
	 * segments, whose list order treats index 0 as the first segment.
	 */
	private boolean validatorTaxStatus(ExtendedDataEntity dataEntity,
			Map<String, List<DynamicObject>> employeeTaxCNMapForTaxStatus) {
		DynamicObject data = dataEntity.getDataEntity();
		String taxStatus = data.getString("taxstatus");
		String matchKey = data.getString("employee.id") + "_" + data.getString("taxunit.id");
		List<DynamicObject> employeeTaxCNList = employeeTaxCNMapForTaxStatus.getOrDefault(matchKey,
				new ArrayList<DynamicObject>(0));
		// 如果没有则判断
		if (CollectionUtils.isEmpty(employeeTaxCNList)) {
			// 如果当前个税状态为停止，则报错
			if (StringUtils.equals(taxStatus, "0")) {
				String msg = ResManager.loadKDString("员工唯一的个税信息，个税状态不能为“停止”。", "EmployeeTaxCNSaveValidator_26",
						"hrmp-hrpi-opplugin");
				this.addFatalErrorMessage(dataEntity, msg);
				return false;
			} else {
				return true;
			}
		}
		// Index 0 is taken as the current first segment; the branches below decide whether this
		// record would replace it.
		DynamicObject existEmployeeTaxCN = employeeTaxCNList.get(0);
		Date startDate = data.getDate("startdate");
		String firstTaxStatus = existEmployeeTaxCN.getString("taxstatus");
		Date firstStartDate = existEmployeeTaxCN.getDate("startdate");
		// 同一个员工和纳税单位的员工个税信息中的第一段个税状态不能是“停止”。
		// 如果当前数据是唯一的个税信息
		if (existEmployeeTaxCN.getLong("id") == data.getLong("id") && employeeTaxCNList.size() == 1) {
			// 如果当前个税状态为停止，则报错
			if (StringUtils.equals(taxStatus, "0")) {
				String msg = ResManager.loadKDString("员工唯一的个税信息，个税状态不能为“停止”。", "EmployeeTaxCNSaveValidator_26",
						"hrmp-hrpi-opplugin");
				this.addFatalErrorMessage(dataEntity, msg);
				return false;
			} else {
				return true;
			}
		} else {
			// 如果当前数据的开始日期为空，则直接过
			if (startDate == null) {
				return true;
			}
			/*
			 * 如果当前数据和第一个数据是一条数据，那么取第二个数据，不是就取第一个数据和这个数据做判断
			 */
			// 如果是修改
			if (existEmployeeTaxCN.getLong("id") == data.getLong("id")) {
				DynamicObject secoundEmployeeTaxCn = employeeTaxCNList.get(1);
				Date secoundStartDate = secoundEmployeeTaxCn.getDate("startdate");
				if (secoundStartDate != null && startDate.after(secoundStartDate)) {
					firstTaxStatus = secoundEmployeeTaxCn.getString("taxstatus");
				} else {
					firstTaxStatus = taxStatus;
				}
			} else if (firstStartDate == null || !startDate.after(firstStartDate)) {
				firstTaxStatus = taxStatus;
			}

			if (StringUtils.equals(firstTaxStatus, "0")) {
				String msg = ResManager.loadKDString("员工第一段个税信息个税状态不能为“停止”，请调整开始日期或个税状态。", "EmployeeTaxCNSaveValidator_25",
						"hrmp-hrpi-opplugin");
				this.addFatalErrorMessage(dataEntity, msg);
				return false;
			}
		}
		return true;
	}

	/**
	 * Collects one lookup parameter per record (employee id plus the record's start and end date)
	 * and fetches all employee info in a single service call before per-record filling.
	 */
	private void fillEmployeeInfo(ExtendedDataEntity[] dataEntities) {

		List<Map<String, Object>> params = new ArrayList<>(dataEntities.length);
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject data = dataEntity.getDataEntity();
			Map<String, Object> param = new HashMap<>(3);
			params.add(param);
			param.put("employee", data.get("employee_id"));
			param.put("startdate", data.get("startdate"));
			param.put("enddate", data.get("enddate"));
		}

		Map<Long, Map<String, Object>> employeeInfoMap = IEmployeeTaxCNApplicationService.getInstance()
				.queryEmployeeInfoForTaxCN(params);

		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject data = dataEntity.getDataEntity();
			// Results are keyed by employee id only, so two records of the same employee receive
			// the same info map even if their date ranges differ.
			Map<String, Object> employeeInfo = employeeInfoMap.get(data.getLong("employee.id"));
			EmployeeTaxCNValidatorHelper.setParamsByEmployeeInfo(employeeInfo, data);

		}
	}

	/**
	 * 校验未存储人员信息
	 */
	private boolean validatorUnStoredInfo(ExtendedDataEntity dataEntity) {
		DynamicObject data = dataEntity.getDataEntity();
		boolean result = true;
		// 是否页面保存
		Map<String, String> variables = getOption().getVariables();
		String isPageSave = variables.get("isPageSave");
		// On page saves the credential type is checked through its display name first, then
		// through the loaded reference. List saves check the raw value, where null or id 0 both
		// mean missing.
		if ("1".equals(isPageSave)) {
			if (StringUtils.isEmpty(data.getString("credentialstypename"))) {
				String errorMsg = ResManager.loadKDString("员工的证件类型、证件号码存在异常，请联系管理员。", "EmployeeTaxCNSaveValidator_31",
						"hrmp-hrpi-opplugin");
				addErrorMessage(dataEntity, errorMsg);
				result = false;
			} else if (data.getDynamicObject("credentialstype") == null) {
				String errorMsg = ResManager.loadKDString("员工的证件类型不存在，请检查员工信息。",
						"EmployeeTaxCNSaveValidator_1", "hrmp-hrpi-opplugin");
				addErrorMessage(dataEntity, errorMsg);
				result = false;
			}
		} else {
			if (data.get("credentialstype") == null || data.getLong("credentialstype") == 0L) {
				String errorMsg = ResManager.loadKDString("员工的证件类型不存在，请检查员工信息。",
						"EmployeeTaxCNSaveValidator_1", "hrmp-hrpi-opplugin");
				addErrorMessage(dataEntity, errorMsg);
				result = false;
			}
		}
		// The remaining identity checks apply to both save kinds and accumulate, so every missing
		// field gets its own message.
		if (StringUtils.isEmpty(data.getString("percrenumber"))) {
			String errorMsg = ResManager.loadKDString("员工的证件号码不存在，请检查员工信息。",
					"EmployeeTaxCNSaveValidator_2", "hrmp-hrpi-opplugin");
			addErrorMessage(dataEntity, errorMsg);
			result = false;
		}
		if (data.getDynamicObject("employee.nationality") == null) {
			String errorMsg = ResManager.loadKDString("员工的国籍（地区）信息不存在，请检查员工信息。",
					"EmployeeTaxCNSaveValidator_3", "hrmp-hrpi-opplugin");
			addErrorMessage(dataEntity, errorMsg);
			result = false;
		}
		if (data.getDate("employee.birthday") == null) {
			String errorMsg = ResManager.loadKDString("员工的出生日期信息不存在，请检查员工信息。",
					"EmployeeTaxCNSaveValidator_4", "hrmp-hrpi-opplugin");
			addErrorMessage(dataEntity, errorMsg);
			result = false;
		}
		if (data.getDynamicObject("employee.gender") == null) {
			String errorMsg = ResManager.loadKDString("员工的性别信息不存在，请检查员工信息。", "EmployeeTaxCNSaveValidator_5",
					"hrmp-hrpi-opplugin");
			addErrorMessage(dataEntity, errorMsg);
			result = false;
		}
		return result;
	}

	/**
	 * 格式校验
	 */
	private boolean validateFormat(ExtendedDataEntity dataEntity) {
		boolean result = true;
		DynamicObject dynamicObject = dataEntity.getDataEntity();
		String phone = dynamicObject.getString("phone");
		// Phone is optional; it is validated only when non-empty.
		if (StringUtils.isNotEmpty(phone) && !StringUtils.isPhoneNumberValid(phone)) {
			this.addMessage(dataEntity, ResManager.loadKDString("联系信息的手机号码格式错误。",
					"EmployeeTaxCNSaveValidator_11", "hrmp-hrpi-opplugin"));
			result = false;
		}

		String email = dynamicObject.getString("email");
		// All spaces are stripped and the cleaned value is written back before validation. The
		// stored email is therefore normalized even when another check fails, and a null email
		// becomes an empty string.
		email = email == null ? "" : email.replaceAll(" ", "");
		dynamicObject.set("email", email);
		if (StringUtils.isNotEmpty(email)) {
			if (!StringUtils.isEmail(email)) {
				this.addMessage(dataEntity, ResManager.loadKDString("邮箱格式不正确。",
						"EmployeeTaxCNSaveValidator_12", "hrmp-hrpi-opplugin"));
				result = false;
			}
		}
		return result;
	}

	/**
	 * 地址类校验
	 */
	private boolean validateAddress(ExtendedDataEntity dataEntity) {
		boolean result = true;
		DynamicObject dynamicObject = dataEntity.getDataEntity();
		// 户籍所在地
		String regpermresId = dynamicObject.getString("regpermres.id");
		String regpermresCityId = dynamicObject.getString("regpermrescity.id");
		String regpermresCountyId = dynamicObject.getString("regpermrescounty.id");
		String regpermresCityParentId = dynamicObject.getString("regpermrescity.parent.id");
		String regpermresCountyParentId = dynamicObject.getString("regpermrescounty.parent.id");
		if (!HRStringUtils.isEmpty(regpermresId) && !HRStringUtils.isEmpty(regpermresCityId)) {
			int level = EmployeeTaxCNValidatorHelper.getLevelByField("regpermres");
			int regpermresLevel = dynamicObject.getInt("regpermres.level");
			long countryId = dynamicObject.getLong("regpermres.country.id");
			// The province passes only if the helper accepts its country for this field and its
			// level equals the level the helper gives for the field; any other province value gets
			// the province-level message.
			if (EmployeeTaxCNValidatorHelper.validateIsBelongToChina("regpermres", countryId) && level == regpermresLevel) {
				// The city must be a child of the chosen province. Example: province P with city C
				// whose parent is P passes here, and a county K passes only if it is empty or its
				// parent is C.
				if (!HRStringUtils.equals(regpermresId, regpermresCityParentId)) {
					this.addMessage(dataEntity,
							ResManager.loadKDString("“户籍所在地（市）”字段应使用行政区划中行政级次为“市”的且隶属于“户籍所在地（省）”的数据，请检查数据。",
									"EmployeeTaxCNSaveValidator_15", "hrmp-hrpi-opplugin"));
					result = false;
				} else if (HRStringUtils.isEmpty(regpermresCountyId)
						|| HRStringUtils.equals(regpermresCityId, regpermresCountyParentId)) {
					// do nothing like pass
				} else {
					this.addMessage(dataEntity,
							ResManager.loadKDString("“户籍所在地（区县）”字段应使用行政区划中行政级次为“区县”的且隶属于“户籍所在地（市）”的数据，请检查数据。",
									"EmployeeTaxCNSaveValidator_16", "hrmp-hrpi-opplugin"));
					result = false;
				}
			} else {
				this.addMessage(dataEntity,
						ResManager.loadKDString("“户籍所在地（省）”字段应使用行政区划中行政级次为“省”的数据，请检查数据。",
								"EmployeeTaxCNSaveValidator_13", "hrmp-hrpi-opplugin"));
				result = false;
			}
		}

		// 经常居住地
		String habitresId = dynamicObject.getString("habitres.id");
		String habitresCityId = dynamicObject.getString("habitrescity.id");
		String habitresCountyId = dynamicObject.getString("habitrescounty.id");
		String habitresCityParentId = dynamicObject.getString("habitrescity.parent.id");
		String habitresCountyParentId = dynamicObject.getString("habitrescounty.parent.id");
		// Same rule as the registered-residence block, applied to the habitual-residence fields.
		if (!HRStringUtils.isEmpty(habitresId) && !HRStringUtils.isEmpty(habitresCityId)) {
			int level = EmployeeTaxCNValidatorHelper.getLevelByField("habitres");
			int habitresLevel = dynamicObject.getInt("habitres.level");
			long countryId = dynamicObject.getLong("habitres.country.id");
			if (EmployeeTaxCNValidatorHelper.validateIsBelongToChina("habitres", countryId) && level == habitresLevel) {
				if (!HRStringUtils.equals(habitresId, habitresCityParentId)) {
					this.addMessage(dataEntity,
							ResManager.loadKDString("“经常居住地（市）”字段应使用行政区划中行政级次为“市”的且隶属于“经常居住地（省）”的数据，请检查数据。",
									"EmployeeTaxCNSaveValidator_19", "hrmp-hrpi-opplugin"));
					result = false;
				} else if (HRStringUtils.isEmpty(habitresCountyId)
						|| HRStringUtils.equals(habitresCityId, habitresCountyParentId)) {
					// do nothing like pass
				} else {
					this.addMessage(dataEntity,
							ResManager.loadKDString("“经常居住地（区县）”字段应使用行政区划中行政级次为“区县”的且隶属于“经常居住地（市）”的数据，请检查数据。",
									"EmployeeTaxCNSaveValidator_20", "hrmp-hrpi-opplugin"));
					result = false;
				}
			} else {
				this.addMessage(dataEntity,
						ResManager.loadKDString("“经常居住地（省）”字段应使用行政区划中行政级次为“省”的数据，请检查数据。",
								"EmployeeTaxCNSaveValidator_17", "hrmp-hrpi-opplugin"));
				result = false;
			}
		}

		// 联系地址
		String addressId = dynamicObject.getString("address.id");
		String addressCityId = dynamicObject.getString("addresscity.id");
		String addressCountyId = dynamicObject.getString("addresscounty.id");
		String addressCityParentId = dynamicObject.getString("addresscity.parent.id");
		String addressCountyParentId = dynamicObject.getString("addresscounty.parent.id");
		// Same rule again, applied to the contact-address fields.
		if (!HRStringUtils.isEmpty(addressId) && !HRStringUtils.isEmpty(addressCityId)) {
			int level = EmployeeTaxCNValidatorHelper.getLevelByField("address");
			int addressLevel = dynamicObject.getInt("address.level");
			long countryId = dynamicObject.getLong("address.country.id");
			if (EmployeeTaxCNValidatorHelper.validateIsBelongToChina("address", countryId) && level == addressLevel) {
				if (!HRStringUtils.equals(addressId, addressCityParentId)) {
					this.addMessage(dataEntity, ResManager.loadKDString("“联系地址（市）”字段应使用行政区划中行政级次为“市”的且隶属于“联系地址（省）”的数据，请检查数据。",
							"EmployeeTaxCNSaveValidator_23", "hrmp-hrpi-opplugin"));
					result = false;
				} else if (HRStringUtils.isEmpty(addressCountyId)
						|| HRStringUtils.equals(addressCityId, addressCountyParentId)) {
					// do nothing like pass
				} else {
					this.addMessage(dataEntity, ResManager.loadKDString("“联系地址（区县）”字段应使用行政区划中行政级次为“区县”的且隶属于“联系地址（市）”的数据，请检查数据。",
							"EmployeeTaxCNSaveValidator_24", "hrmp-hrpi-opplugin"));
					result = false;
				}
			} else {
				this.addMessage(dataEntity, ResManager.loadKDString("“联系地址（省）”字段应使用行政区划中行政级次为“省”的数据，请检查数据。",
						"EmployeeTaxCNSaveValidator_21", "hrmp-hrpi-opplugin"));
				result = false;
			}
		}
		return result;
	}

	/**
	 * Rechecks uniqueness for edited records whose change can move other timeline segments. Only
	 * stored records are considered, their original rows are loaded to detect the change, and the
	 * resulting timeline rows are run through the same overlap test as checkOverlap.
	 */
	private void checkChangeDataEffect(List<ExtendedDataEntity> dataEntities,
			Map<Long, List<DynamicObject>> employeeTaxCNMap, Map<Long, List<DynamicObject>> employeeTaxCNMapFromDB) {

		Set<Long> needCheckDataIdSet = new HashSet<>(dataEntities.size());

		// 收集需要重新判断生效区间的数据
		List<ExtendedDataEntity> needCheckDataList = collectNeedCheckEffectData(dataEntities, needCheckDataIdSet);
		if (CollectionUtils.isEmpty(needCheckDataList)) {
			return;
		}

		// Only the fields needed to compare old against new (period and status) are loaded for the
		// stored ids gathered above.
		DynamicObject[] oldDatas = IEmployeeTaxCNDomainService.getInstance().queryOriginalArray("id,startdate,enddate,taxstatus", new QFilter[]{
				new QFilter("id", "in", needCheckDataIdSet)
		});
		Map<Long, DynamicObject> oldDataMap = Arrays.stream(oldDatas).collect(Collectors.toMap(oldData -> oldData.getLong("id"), oldData -> oldData));
		// 这里只处理日期区间缩短或个税状态由停止变为正常的情况
		Map<Long, List<DynamicObject>> resultMap = filterNeedCheckDataForDateChange(needCheckDataList, oldDataMap);
		if (resultMap.isEmpty()) {
			return;
		}

		for (ExtendedDataEntity dataEntity : needCheckDataList) {
			DynamicObject data = dataEntity.getDataEntity();
			Long id = data.getLong("id");
			List<DynamicObject> resultList = resultMap.get(id);
			if (CollectionUtils.isEmpty(resultList)) {
				continue;
			}
			boolean isFail = false;
			Set<String> dateStrSet = new HashSet<>(resultList.size());
			Set<String> taxUnitNameSet = new HashSet<>(resultList.size());
			for (DynamicObject result : resultList) {
				// The row with the record's own id is skipped; only the other rows reshaped by the
				// save are tested for conflicts.
				if (result.getLong("id") == id) {
					continue;
				}
				List<DynamicObject> conflictList = new ArrayList<>(
						EmployeeTaxCNValidatorHelper.checkAssigmentUnique(result, employeeTaxCNMap));
				conflictList.addAll(EmployeeTaxCNValidatorHelper.checkAssigmentUnique(result, employeeTaxCNMapFromDB));
				for (DynamicObject employeeTaxCN : conflictList) {
					isFail = true;
					String taxUnitName = employeeTaxCN.getString("taxunit.name");
					Date startDate = employeeTaxCN.getDate("startdate");
					Date endDate = employeeTaxCN.getDate("enddate");
					dateStrSet.add(DateUtils.formatDate(startDate, new Object[]{"yyyy-MM-dd"}) + "~" + DateUtils.formatDate(endDate, new Object[]{"yyyy-MM-dd"}));
					taxUnitNameSet.add(taxUnitName);
				}
			}
			// One fatal message per record lists all deduped conflicting ranges and unit names
			// joined with '、', in the same format as checkOverlap.
			if (isFail) {
				// 添加错误消息
				String errorMsg = ResManager.loadKDString(
						"组织分配号在一个时点只能在一个纳税单位创建个税状态为“正常”的个税信息：{0}间已创建纳税单位为“{1}”的员工个税信息。",
						"EmployeeTaxCNSaveValidator_0", "hrmp-hrpi-opplugin");

				StringBuilder dateStrBuilder = new StringBuilder();
				StringBuilder taxUnitNameBuilder = new StringBuilder();
				for (String dateStr : dateStrSet) {
					if (dateStrBuilder.length() > 0) {
						dateStrBuilder.append('、');
					}
					dateStrBuilder.append(dateStr);
				}
				for (String taxUnitName : taxUnitNameSet) {
					if (taxUnitNameBuilder.length() > 0) {
						taxUnitNameBuilder.append('、');
					}
					taxUnitNameBuilder.append(taxUnitName);
				}
				this.addFatalErrorMessage(dataEntity,
						MessageFormat.format(errorMsg, dateStrBuilder.toString(), taxUnitNameBuilder.toString()));
			}
		}

	}

	/**
	 * Keeps only records whose period shrank or whose status went from "0" to "1". For each one it
	 * maps the record id to the new-or-modified rows returned by the timeline service, and it
	 * removes every other record from the passed list in place.
	 */
	private Map<Long, List<DynamicObject>> filterNeedCheckDataForDateChange(List<ExtendedDataEntity> needCheckDataList,
	                                                                        Map<Long, DynamicObject> oldDataMap) {
		// 过滤出需要重新判断生效区间的数据
		if (CollectionUtils.isEmpty(needCheckDataList)) {
			return new HashMap<>(0);
		}
		Map<Long, List<DynamicObject>> resultMap = new HashMap<>(needCheckDataList.size());
		for (Iterator<ExtendedDataEntity> iterator = needCheckDataList.iterator(); iterator.hasNext();) {
			ExtendedDataEntity dataEntity = iterator.next();
			DynamicObject data = dataEntity.getDataEntity();
			DynamicObject oldData = oldDataMap.get(data.getLong("id"));
			// A record whose stored original is missing has no old period to compare with, so it
			// is dropped from further checks.
			if (oldData == null) {
				// 如果原数据不存在，则不需要校验
				iterator.remove();
				continue;
			}
			// 获取新数据的生效日期、失效日期
			Date startDate = data.getDate("startdate");
			Date endDate = data.getDate("enddate");
			// 获取旧数据的生效日期、失效日期
			Date oldStartDate = oldData.getDate("startdate");
			Date oldEndDate = oldData.getDate("enddate");
			// 获取新数据的个税状态
			String newTaxStatus = data.getString("taxstatus");
			// 获取旧数据的个税状态
			String oldTaxStatus = oldData.getString("taxstatus");
			// 判断个税状态是否从停止变为正常
			boolean isStatusChangedToNormal = "0".equals(oldTaxStatus) && "1".equals(newTaxStatus);
			// 判断生效区间是否缩短
			boolean isStartMoved = startDate != null && oldStartDate != null && startDate.after(oldStartDate);
			boolean isEndMoved = endDate != null && oldEndDate != null && endDate.before(oldEndDate);
			boolean isDateShrunk = isStartMoved || isEndMoved;
			// 如果生效区间没有缩短、个税状态没有从停止变为正常，则不需要校验
			if (!isDateShrunk && !isStatusChangedToNormal) {
				iterator.remove();
				continue;
			}
			// 获取时间轴处理结果
			HrApiResponse<TimelineHandlerResult> result = TimelineServiceHelper.saveTimespansGetChangeInfo("hrpi_employeetaxcn", new DynamicObject[]{data}, true);
			if (!result.isSuccess()) {
				iterator.remove();
				continue;
			}
			resultMap.put(data.getLong("id"), result.getData().getNewOrModifyDataList());
		}
		return resultMap;
	}

	/**
	 * Returns stored records only (id not 0) and fills needCheckDataIdSet with their ids as a side
	 * effect. The caller uses that set to load the original rows.
	 */
	private List<ExtendedDataEntity> collectNeedCheckEffectData(List<ExtendedDataEntity> dataEntities,
	                                                            Set<Long> needCheckDataIdSet) {
		// 收集需要重新判断生效区间的数据
		List<ExtendedDataEntity> needCheckDataList = new ArrayList<>(10);
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject data = dataEntity.getDataEntity();
			long id = data.getLong("id");
			if (id == 0) {
				continue;
			}
			// 收集需要重新判断生效区间的数据
			needCheckDataList.add(dataEntity);
			needCheckDataIdSet.add(data.getLong("id"));
		}
		return needCheckDataList;
	}
}
