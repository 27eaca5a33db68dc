/*
 * Runs the batch person save. saveBatch first checks employee numbers across the batch and returns
 * the results early in validate-only mode. Otherwise it merges the rows of persons that passed,
 * grouped by entity, and saves each entity through the local save operation. Every employee row
 * first gets numbers and a new global person, which is saved before the merged entity lists. The
 * rows are registered with EmployeeBatchOperationContextUtil between begin and end, and end runs
 * in a finally block. Any exception, including a failed save, comes back as a failed
 * ResponseResult instead of being thrown.
 */
package kd.hrmp.hrpi.business.application.generic.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.application.generic.IPersonGenericService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeDomainService;
import kd.hrmp.hrpi.business.infrastructure.utils.EmployeeBatchOperationContextUtil;
import kd.hrmp.hrpi.common.generic.response.ResponseResult;

/**
 * description：通用人员服务实现
 */
public class PersonGenericServiceImpl implements IPersonGenericService {

    /**
     * Option variable that, when it equals the string true, makes saveBatch return the check
     * results without saving anything.
     */
    private static final String VALIDATE_TAG = "hr_hrdmvalidatetag_of_datasource";

    @Override
    @SuppressWarnings("unchecked")
    public ResponseResult<Map<Long, String>> saveBatch(Map<String, Object> param) {
        try {
            // Both casts are unchecked; a missing option or data map leads to a
            // NullPointerException that the outer catch returns as a failure.
            Map<String, String> variables = (Map<String, String>) param.get(PARAM_OPTION);
            Map<Long, Map<String, List<DynamicObject>>> data = (Map<Long, Map<String, List<DynamicObject>>>) param.get(PARAM_DATA);
            // Every data id gets an entry, an empty string when it passed, so the lookup in the
            // merge step below never returns null.
            Map<Long, String> idAndErrorMsgMap = validate(data);
            if ("true".equals(variables.get(VALIDATE_TAG))) {
                return ResponseResult.success(idAndErrorMsgMap);
            }
            // 校验通过的人员按实体合并，人员先保存，关联数据随后
            Map<String, List<DynamicObject>> entityRows = new LinkedHashMap<>(8);
            // The LinkedHashMap keeps entity numbers in first-seen order, and that order decides
            // which entity the save loop handles first.
            data.forEach((id, personData) -> {
                // Persons with a message are left out of the save but stay in the returned map,
                // and the call still reports success.
                if (idAndErrorMsgMap.get(id).isEmpty()) {
                    personData.forEach((entityNumber, rows) -> entityRows.computeIfAbsent(entityNumber, key -> new ArrayList<>()).addAll(rows));
                }
            });
            OperateOption option = OperateOption.create();
            // Every option variable, including the validate tag, is passed on to each save
            // operation.
            variables.forEach(option::setVariableValue);
            // 同批数据登记到员工批量操作上下文，各实体的校验可取到同批的关联数据
            EmployeeBatchOperationContextUtil.begin(entityRows);
            try {
                // 新人员取编号，各建一个全局人员，先于人员保存
                List<DynamicObject> employees = entityRows.getOrDefault("hrpi_employee", List.of());
                if (!employees.isEmpty()) {
                    // Global persons are saved before any merged list because the employee rows
                    // now reference them through globalperson; if this save throws, no entity is
                    // saved.
                    save(newGlobalPersons(employees), option);
                }
                // Each entity is saved in its own operation; a failure throws, and the entities
                // after it are not saved.
                for (List<DynamicObject> rows : entityRows.values()) {
                    save(rows, option);
                }
            } finally {
                // end runs even when a save throws, so the context is cleared before the exception
                // reaches the outer catch.
                EmployeeBatchOperationContextUtil.end();
            }
            return ResponseResult.success(idAndErrorMsgMap);
        } catch (Exception e) {
            // Save failures and cast or lookup errors all land here, and in this case no
            // per-person message map is returned.
            return ResponseResult.fail(e);
        }
    }

    /**
     * 保存一个实体的数据，未通过校验时以各校验信息报错
     */
    private static void save(List<DynamicObject> rows, OperateOption option) {
        // All rows of one entity go into a single local save call that shares the option.
        OperationResult result = new OperationServiceImpl().localInvokeOperation("save", rows.toArray(new DynamicObject[0]), option);
        if (!result.isSuccess()) {
            String messages = result.getValidateResult().getValidateErrors().stream().flatMap(error -> error.getAllErrorInfo().stream())
                .map(OperateErrorInfo::getMessage).collect(Collectors.joining("\n"));
            // Validation messages are joined one per line; when there are none, the operation's
            // own message is used, and String.valueOf turns a null message into the text null.
            throw new KDBizException(messages.isEmpty() ? String.valueOf(result.getMessage()) : messages);
        }
    }

    /**
     * 新人员的编号及其全局人员：编码规则取号，全局人员名称取人员姓名，人员指向它
     */
    private static List<DynamicObject> newGlobalPersons(List<DynamicObject> employees) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_globalperson");
        // Precondition: the list is non-empty, which saveBatch checks. The first employee is the
        // code-rule context for both batches, and index i of each number array goes to employee i.
        String[] employeeNumbers = CodeRuleServiceHelper.getBatchNumber("hrpi_employee", employees.get(0), null, employees.size());
        String[] numbers = CodeRuleServiceHelper.getBatchNumber("hrpi_globalperson", employees.get(0), null, employees.size());
        List<DynamicObject> globalPersons = new ArrayList<>(employees.size());
        for (int i = 0; i < employees.size(); i++) {
            DynamicObject globalPerson = helper.generateEmptyDynamicObject();
            globalPerson.set("number", numbers[i]);
            globalPerson.set("name", employees.get(i).get("name"));
            // Every employee row gets a new number here, overwriting any number it already
            // carries.
            employees.get(i).set("number", employeeNumbers[i]);
            employees.get(i).set("globalperson", globalPerson);
            globalPersons.add(globalPerson);
        }
        return globalPersons;
    }

    /**
     * 保存前校验：工号已被其他人员使用；同批多行用同一新工号时，第一行保留该工号，其后各行不通过
     */
    private Map<Long, String> validate(Map<Long, Map<String, List<DynamicObject>>> data) {
        Map<Long, String> empNumberMap = new LinkedHashMap<>(data.size());
        // Precondition: each person carries an hrpi_employee list with at least one row, and only
        // the first row's empnumber counts; a missing list throws here.
        data.forEach((id, personData) -> empNumberMap.put(id, personData.get("hrpi_employee").get(0).getString("empnumber")));
        // One query fetches stored employees whose empnumber is in the batch, which seeds the set
        // of numbers already held.
        Set<String> heldEmpNumbers = Arrays.stream(IEmployeeDomainService.getInstance().query("empnumber",
                new QFilter("empnumber", "in", empNumberMap.values()).toArray()))
            .map(employee -> employee.getString("empnumber")).collect(Collectors.toCollection(HashSet::new));
        Map<Long, String> idAndErrorMsgMap = new LinkedHashMap<>(data.size());
        // Set.add returns false when a stored employee or an earlier person in this batch already
        // holds the number. Example: with stored E1 and batch 1→E2, 2→E2, 3→E1, id 1 gets an empty
        // string while ids 2 and 3 get the message.
        empNumberMap.forEach((id, empNumber) -> idAndErrorMsgMap.put(id, !heldEmpNumbers.add(empNumber)
            ? ResManager.loadKDString("工号%1$s已被其他人员使用。", "PersonGenericServiceImpl_0", "hrmp-hrpi-business", empNumber) : ""));
        return idAndErrorMsgMap;
    }
}
