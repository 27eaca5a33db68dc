/*
 * Handles re-hire saves by relinking existing employee versions instead of saving the form. The
 * operation is cancelled at once. Each incoming record's versions are then found by number or
 * employee number and pointed at the previous employee's current version and global person.
 * Non-current versions are revised through the history model service. A current version's global
 * person that differs from the previous one is then deleted from hrpi_globalperson. A failed
 * revision throws before any deletion.
 */
package kd.hrmp.hrpi.opplugin.web.init;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.model.history.param.HisReviseReturnData;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeDomainService;
import kd.hrmp.hrpi.opplugin.web.init.validator.ReEmploymentValidator;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

/**
 * <p>
 *     离职回聘人员信息保存
 * </p>
 *
 */
public final class ReEmploymentSaveOp extends HRDataBaseOp {

	/**
	 * Removed from each key set after trimming, so blank keys never become filter values.
	 */
	public static final String EMPTY = "";

	@Override
	public void onAddValidators(final AddValidatorsEventArgs args) {
		super.onAddValidators(args);
		args.addValidator(new ReEmploymentValidator());
	}

	@Override
	public void beginOperationTransaction(final BeginOperationTransactionArgs e){
		super.beginOperationTransaction(e);
		// 取消前台保存
		e.setCancelOperation(true);
		// Cancellation is already set just above, so an empty batch returns with the operation
		// cancelled.
		final DynamicObject[] dataEntities = e.getDataEntities();
		if (dataEntities.length == 0) {
			return;
		}
		// 更新员工信息
		updateEmployData(dataEntities);
	}

	/**
	 * Two queries cover all entities: one loads every version matching a current number or
	 * employee number, and the other queries previous employees. Each result set is grouped both
	 * by empnumber and by number for the per-entity lookups below.
	 */
	private void updateEmployData(DynamicObject[] dataEntities) {
		//定义存放上期员工工号、员工编号、工号、编号的集合
		Set<String> curEmpNumberSet = Sets.newHashSetWithExpectedSize(16);
		Set<String> curNumberSet = Sets.newHashSetWithExpectedSize(16);
		Set<String> preEmpNumberSet = Sets.newHashSetWithExpectedSize(16);
		Set<String> preNumberSet = Sets.newHashSetWithExpectedSize(16);
		Arrays.stream(dataEntities).forEach(data -> {
			// Each entity contributes four trimmed keys, and duplicates across entities collapse
			// within each set.
			curEmpNumberSet.add(data.getString("empnumber").trim());
			curNumberSet.add(data.getString("number").trim());
			preEmpNumberSet.add(data.getString("oldempnumber").trim());
			preNumberSet.add(data.getString("oldemployee").trim());
		});
		curEmpNumberSet.remove(EMPTY);
		curNumberSet.remove(EMPTY);
		preEmpNumberSet.remove(EMPTY);
		preNumberSet.remove(EMPTY);

		QFilter curEmpNumberQFilter = new QFilter("empnumber", "in", curEmpNumberSet);
		QFilter curNumberQFilter = new QFilter("number", "in", curNumberSet);
		// The two filters are joined with OR, so a version matches on either key. No
		// current-version filter is applied here, so current and older versions both come back.
		DynamicObject[] curResultArr = IEmployeeDomainService.getInstance().loadDynamicObjectArray(curEmpNumberQFilter.or(curNumberQFilter).toArray());
		final Map<String, List<DynamicObject>> curEmpNumberMap = Arrays.stream(curResultArr).collect(
				Collectors.groupingBy(dyc -> dyc.getString("empnumber")));
		final Map<String, List<DynamicObject>> curNumberMap = Arrays.stream(curResultArr).collect(
				Collectors.groupingBy(dyc -> dyc.getString("number")));
		QFilter preEmpNumberQFilter = new QFilter("empnumber", "in", preEmpNumberSet);
		QFilter preNumberQFilter = new QFilter("number", "in", preNumberSet);
		// Restricts previous data to current versions, so preEmployee below is the previous
		// employee's current version.
		QFilter isCurrentVersionQFilter = new QFilter("iscurrentversion", "=", "1");
		DynamicObject[] preResultArr = IEmployeeDomainService.getInstance().query(
				"id,empnumber,number,oldempnumber,oldemployee,globalperson,iscurrentversion,",
				isCurrentVersionQFilter.and(preEmpNumberQFilter.or(preNumberQFilter)).toArray());
		final Map<String, List<DynamicObject>> preEmpNumberMap = Arrays.stream(preResultArr).collect(
				Collectors.groupingBy(dyc -> dyc.getString("empnumber")));
		final Map<String, List<DynamicObject>> preNumberMap = Arrays.stream(preResultArr).collect(
				Collectors.groupingBy(dyc -> dyc.getString("number")));

		//存放要删除的人员的全局ID
		List<String> needDeleteGlobalPersonNumberList = new ArrayList<>(10);
		//存放需要修订的数据
		List<DynamicObject> needUpdateVersionDataList = new ArrayList<>(10);

		Arrays.stream(dataEntities).forEach(data -> {
			String empNumber = data.getString("empnumber").trim();
			String number = data.getString("number").trim();
			String oldEmpNumber = data.getString("oldempnumber").trim();
			String oldEmployee = data.getString("oldemployee").trim();
			// number takes priority, and empnumber is used only when number is empty.
			List<DynamicObject> curData =
					HRStringUtils.isEmpty(number) ? curEmpNumberMap.get(empNumber) :
							curNumberMap.get(number);
			// oldemployee likewise takes priority over oldempnumber, and the first record in the
			// matching group is taken.
			DynamicObject preEmployee = HRStringUtils.isEmpty(oldEmployee) ?
					preEmpNumberMap.get(oldEmpNumber).get(0) :
					preNumberMap.get(oldEmployee).get(0);

			//上期仅存单期的员工信息
			Optional<String> globalPersonNumberOP = curData.stream().filter(cur -> cur.getBoolean(
					"iscurrentversion")).map(cur -> cur.getDynamicObject("globalperson").getString(
					"number")).findFirst();
			// The current version's global person number is queued for deletion only when it
			// differs from the previous employee's. A matching number means the record already
			// shares that global person.
			String preGlobalPersonNumber =  preEmployee.getDynamicObject("globalperson").getString(
					"number");
			if(globalPersonNumberOP.isPresent() && !HRStringUtils.equals(globalPersonNumberOP.get(),preGlobalPersonNumber)){
				needDeleteGlobalPersonNumberList.add(globalPersonNumberOP.get());
			}

			//筛选出来需要更新的版本
			curData.removeIf(cur -> cur.getBoolean("iscurrentversion"));
			// curData is the list held in the map, so removing the current version above leaves
			// only older versions. Each of these gets the previous employee number, employee
			// reference and global person, and is queued for revision.
			curData.stream().forEach(cur -> {
				cur.set("oldempnumber",oldEmpNumber);
				cur.set("oldemployee", preEmployee);
				cur.set("globalperson", preEmployee.getDynamicObject("globalperson"));
				needUpdateVersionDataList.add(cur);
			});
		});

		//修订非变动版本的数据
		HisReviseParam hisReviseParam = new HisReviseParam();
		// Versions queued from all entities are revised in one call.
		hisReviseParam.setDataList(needUpdateVersionDataList);
		HrApiResponse<HisReviseReturnData> hisReviseReturnDataHrApiResponse = HisModelServiceHelper.reviseVersions(hisReviseParam);
		// A failed revision stops here, before any global person is deleted.
		if(!hisReviseReturnDataHrApiResponse.isSuccess()){
			throw new KDBizException(hisReviseReturnDataHrApiResponse.getErrorMessage());
		}
		//删除多余的全局人员
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(
				"hrpi_globalperson");
		// Global persons are deleted by matching number against the collected list.
		hrBaseServiceHelper.deleteByFilter(
				new QFilter("number", "in", needDeleteGlobalPersonNumberList).toArray());
	}
}
