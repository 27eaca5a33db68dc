/*
 * Validates personal credential rows in four passes, each of which adds fatal errors to individual
 * rows. validate first maps each row's employee id to a global person id. For employees the first
 * lookup misses, it uses the global person of the employee's oldemployee instead, so a new
 * employee and its old one count as the same person. That map feeds the in-batch duplicate pass
 * and the stored-record duplicate pass; the format check and the one-credential-per-type check
 * need nothing from it. Two credentials with the same type and number are accepted only when they
 * resolve to the same non-zero global person.
 */
package kd.hrmp.hrpi.opplugin.web.employee.validator;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hrmp.hrpi.business.application.service.IPerCreApplicationService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpEntRelDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.IPerCreDomainService;
import kd.hrmp.hrpi.common.constants.attach.PercreConstants;

/**
 * @Description 员工证件和员工信息主表数据校验
 */
public final class PerCreValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        // 根据员工id,查询全局员工id, 用于校验证件号码不能重复以及多人共享一张证件.
        List<Long> employeeIds = Arrays.stream(this.dataEntities)
                .map(dataEntity -> dataEntity.getDataEntity().getLong("employee.id"))
                .collect(Collectors.toList());
        // An empty batch skips the query. Otherwise every row's employee id is sent, including 0
        // for rows without an employee.
        Map<Long, Long> empGlobalPersonMap = employeeIds.isEmpty() ? new HashMap<>(16) : IEmployeeDomainService.getInstance().queryEmployeeGlobalPersonIds(
                new QFilter[] { new QFilter("id", "in", employeeIds) });

        // 转岗时多人共享一张证件
        Set<Long> keyset = empGlobalPersonMap.keySet();
        Map<Long, Long> oldEmpMap = new HashMap<>();
        // When the first lookup found anything, only rows whose employee it missed are routed
        // through their oldemployee. The new employee id then maps to the old employee's global
        // person, which is null if that lookup also misses.
        if(null != keyset && keyset.size()>0){
            Set<Long> oldEmployeeIds = new HashSet<>(16);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject entity = dataEntity.getDataEntity();
                if(!keyset.contains(entity.getLong("employee.id"))){
                    if(null != entity.getDynamicObject("employee") && null != entity.getDynamicObject("employee").get("oldemployee.id")){
                        oldEmployeeIds.add(entity.getDynamicObject("employee").getLong("oldemployee.id"));
                        oldEmpMap.put(entity.getDynamicObject("employee").getLong("oldemployee.id"), entity.getLong("employee.id"));
                    }
                }
            }
            // 根据old员工id,查询全局员工id, 用于校验证件号码不能重复以及多人共享一张证件.
            if(!oldEmployeeIds.isEmpty()){
                // Example: a row with employee 7 has oldemployee 3, whose global person is 50;
                // after the loop below, empGlobalPersonMap holds 7 → 50.
                Map<Long, Long> oldEmpGlobalPersonMap = IEmployeeDomainService.getInstance().queryEmployeeGlobalPersonIds(
                        new QFilter[] { new QFilter("id", "in", oldEmployeeIds) });

                Set<Map.Entry<Long, Long>> entries = oldEmpMap.entrySet();
                for(Map.Entry<Long,Long> entry : entries){
                    Long key = entry.getKey();
                    Long employeeId = entry.getValue();
                    Long globalPersonId = oldEmpGlobalPersonMap.get(key);
                    empGlobalPersonMap.put(employeeId, globalPersonId);
                }
            }
        }else {
            // When the first lookup found nothing, every row that has an employee object is routed
            // through its oldemployee, even when that id is 0, and the query always runs.
            Set<Long> oldEmployeeIds = new HashSet<>(16);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject entity = dataEntity.getDataEntity();
                DynamicObject employee = entity.getDynamicObject("employee");
                if(employee!=null){
                    oldEmployeeIds.add(employee.getLong("oldemployee.id"));
                    oldEmpMap.put(employee.getLong("oldemployee.id"), entity.getLong("employee.id"));
                }
            }
            Map<Long, Long> oldEmpGlobalPersonMap = IEmployeeDomainService.getInstance().queryEmployeeGlobalPersonIds(
                    new QFilter[] { new QFilter("id", "in", oldEmployeeIds) });

            Set<Map.Entry<Long, Long>> entries = oldEmpMap.entrySet();
            for(Map.Entry<Long,Long> entry : entries){
                Long key = entry.getKey();
                Long employeeId = entry.getValue();
                Long globalPersonId = oldEmpGlobalPersonMap.get(key);
                empGlobalPersonMap.put(employeeId, globalPersonId);
            }
        }
        // 检验中国居民身份证格式
        this.checkFormatForChineseCreType();
        // 校验证件类型为“中国居民身份证”且证件号码相同的记录在excel中是否在同一批导入记录重复添加
        // 校验证件号码在excel中是否存在同一个人多个，校验证件号码与同一个excel批次中的记录是否重复,且证件信息是否共享一个人。
        checkDuplicateWithExcel(empGlobalPersonMap);
        // 校验证件号码在excel中不能存在同证件类型同人重复
        checkDuplicateForChineseCreType();
        // 检验证件号码是否单据外部重复
        checkDuplicateForCreTypeAndNumber(empGlobalPersonMap);
    }

    /**
     * 检验中国居民身份证格式
     */
    private void checkFormatForChineseCreType() {
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            // Rows with credential type id 1010 must pass validIdentityCardNo with the "CN01"
            // code; rows of other types get no format check here.
            if (PercreConstants.CREDENTIALSTYPE_ID_CHINESE.longValue() == dy.getLong("credentialstype.id")
                    && !IPerCreApplicationService.getInstance().validIdentityCardNo(null, "CN01", dy.getString("number"))) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("“证件号码”格式不正确，请" + "修改。", "PerCreValidator_2", "hrmp-hrpi-opplugin", new Object[0]));
            }
        }
    }

    /**
     * 校验证件类型为“中国居民身份证”或证件号码相同的记录在excle中是否在统一批导入记录中重复添加
     * 或者证件号码相同,且证件信息是否共享一个人。
     */
    private void checkDuplicateWithExcel(Map<Long, Long> empGlobalPersonMap) {
        Set<Long> employeeIds = Stream.of(this.dataEntities).map(dataEntity -> dataEntity.getDataEntity().getLong("employee.id")).collect(Collectors.toSet());
        DynamicObject[] employeeInfoArr = IEmployeeDomainService.getInstance().query("id,number,name,empnumber",
                new QFilter[]{new QFilter("id", "in", employeeIds)});
        // Employee names and work numbers are loaded once so that messages can name the earlier
        // row's employee; if the query returns the same id twice, the last result wins.
        Map<Long, DynamicObject> employeeIdMap = Stream.of(employeeInfoArr).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (oldValue, newValue) -> newValue));
        // key形如: 员工id_证件类型id
        Map<String, ExtendedDataEntity> chineseCreTypeDuplicateMap = new HashMap<>(16);
        Map<String, ExtendedDataEntity> creTypeAndNumberDuplicateMap = new HashMap<>(16);
        // Both maps keep only the first row for each key, so in three identical rows the second
        // and third are flagged and the first never is.
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject perCreDy = dataEntity.getDataEntity();
            Long employeeId = perCreDy.getLong("employee.id");
            long creTypeId = perCreDy.getLong("credentialstype.id");
            // Example: two rows of employee 5 with this type share the key "5_" plus the type id,
            // so the second row is flagged.
            if (creTypeId == PercreConstants.CREDENTIALSTYPE_ID_CHINESE.longValue()) {
                String chineseCreTypeKey = employeeId + "_" + creTypeId;
                if (chineseCreTypeDuplicateMap.get(chineseCreTypeKey) == null) {
                    chineseCreTypeDuplicateMap.put(chineseCreTypeKey, dataEntity);
                } else {
                    addFatalErrorMessage(dataEntity,
                            ResManager.loadKDString("证件类型为“中国居民身份证”的证件信息已存在，请勿重复添加。", "PerCreValidator_1", "hrmp-hrpi-opplugin", new Object[0]));
                }
            }

            // key形如：证件类型id_证件号码
            String key = creTypeId + "_" + perCreDy.getString("number");
            ExtendedDataEntity lastDataEntity = creTypeAndNumberDuplicateMap.get(key);
            if (lastDataEntity == null) {
                creTypeAndNumberDuplicateMap.put(key, dataEntity);
                continue;
            }
            DynamicObject lastPerCreDy = lastDataEntity.getDataEntity();

            // 根据员工id获取员工名称和工号
            Long lastEmployeeId = lastPerCreDy.getLong("employee.id");
            DynamicObject employee = employeeIdMap.get(lastEmployeeId);
            // The same employee listed twice with the same type and number is always an error,
            // whatever the global persons. The message names the employee as the branch below does.
            if (lastPerCreDy.getLong("employee.id") == perCreDy.getLong("employee.id")) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString(MessageFormat.format("证件号码与员工（姓名：{0}，工号：{1}）重复，请修改。",
                                employee == null ? lastPerCreDy.getString("employee.name") : employee.getString("name"),
                                employee == null ? lastPerCreDy.getString("employee.empnumber") : employee.getString("empnumber")), "PerCreValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
            } else {
                //如果员工全局人员不为空则根据员工全局人员判断是否为同一个员工如果不是则判定为不同员工重复
                Long globalPersonId = 0L;
                // The current row's global person comes from empGlobalPersonMap only when its
                // employee carries no global person and the map holds one for the employee.
                // Otherwise it is read from the row and may be 0.
                if(null == perCreDy.get("employee.globalperson") && null != empGlobalPersonMap.get(perCreDy.getLong("employee.id"))){
                    globalPersonId = empGlobalPersonMap.get(perCreDy.getLong("employee.id"));
                }else {
                    globalPersonId = perCreDy.getLong("employee.globalperson.id");
                }
                // The earlier row's global person is resolved the same way.
                long lastGlobalPersonId = null == lastPerCreDy.get("employee.globalperson") && null != empGlobalPersonMap.get(lastEmployeeId)
                        ? empGlobalPersonMap.get(lastEmployeeId) : lastPerCreDy.getLong("employee.globalperson.id");
                // Sharing passes only when both global persons are non-zero and equal. Example:
                // the first row has employee 1 with global person 9; a row of employee 2 resolving
                // to 9 passes, while one resolving to 8 or 0 is flagged.
                if (lastGlobalPersonId == 0
                        || globalPersonId.longValue() == 0
                        || globalPersonId.longValue() != lastGlobalPersonId){
                    // The message names the earlier row's employee: from the query when it was
                    // found, otherwise from the name and work number on that row's employee
                    // reference.
                    if (employee == null){
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString(MessageFormat.format("证件号码与员工（姓名：{0}，工号：{1}）重复，请修改。",
                                lastPerCreDy.getString("employee.name"), lastPerCreDy.getString("employee.empnumber")), "PerCreValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
                    }else {
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString(MessageFormat.format("证件号码与员工（姓名：{0}，工号：{1}）重复，请修改。",
                                employee.getString("name"), employee.getString("empnumber")), "PerCreValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
                    }
                }
            }
        }
    }

    /**
     * 校验证件号码在excle中不能存在同证件类型同人重复
     * 不存在同人多个证件类型相同的证件信息且不能与数据库存在多人在重复提交，且证件信息是否共享一个人。
     */
    private void checkDuplicateForCreTypeAndNumber(Map<Long, Long> empGlobalPersonMap) {
        // 获取所有校验参数，根据证件号码获取证件类型和证件号码上的员工
        List<String> numberList = Stream.of(this.dataEntities).map(dataEntity -> dataEntity.getDataEntity().getString("number")).collect(Collectors.toList());
        QFilter filter = new QFilter("number", "in", numberList);
        // Stored records are matched by number alone; the credential type only takes part later,
        // through the grouping key.
        DynamicObject[] percreDys = IPerCreDomainService.getInstance().query("credentialstype,number,employee", new QFilter[]{filter});
        //如果本次导入证件在系统中不存在
        if (percreDys == null || percreDys.length == 0) {
            return;
        }
        Set<Long> employeeIds = Stream.of(percreDys).map(dy -> dy.getLong("employee.id")).collect(Collectors.toSet());
        // 只查询在任的雇佣关系员工
        QFilter empEntrelFilter = new QFilter("employee", "in", employeeIds);
        // Only stored records whose employee has a current employment relation can cause a
        // conflict. If no employee qualifies, the whole pass ends without errors.
        empEntrelFilter.and(new QFilter("iscurrentdata", "=", "1"));
        DynamicObject[] empEntrelArray = IEmpEntRelDomainService.getInstance().query("employee", new QFilter[]{empEntrelFilter});
        //如果相关员工均不在任，无需校验，结束本次证件重复校验
        if (empEntrelArray == null || empEntrelArray.length == 0) {
            return;
        }
        Set<Long> employeeIdsHired = Stream.of(empEntrelArray).map(val -> val.getLong("employee.id")).collect(Collectors.toSet());
        // key形如：[证件类型id_证件号码, DynamicObject]，这样构造是方便获取重复的数据
        Map<String, List<DynamicObject>> typeNumberMap = Stream.of(percreDys).collect(Collectors.groupingBy(dy -> dy.getLong("credentialstype.id") + "_" + dy.getString("number")));
        // key为员工id，后续用于校验员工是否不一样，提示员工姓名和工号信息
        DynamicObject[] employeeInfoArr = IEmployeeDomainService.getInstance().query("id,number,name,empnumber,globalperson",
                new QFilter[]{new QFilter("id", "in", employeeIdsHired)});
        Map<Long, DynamicObject> employeeIdMap = Stream.of(employeeInfoArr).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (oldValue, newValue) -> newValue));
        // Employees with no global person are left out of this map, and the filter below requires
        // the other record's employee to be in it, so their records never conflict in this pass.
        Map<Long, Long> globalPersonIdMap = Stream.of(employeeInfoArr)
                .filter(emp->emp.containsProperty("globalperson") && emp.getLong("globalperson.id")!=0)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("globalperson.id"), (oldValue, newValue) -> newValue));
        // 本次导入重复证件号码校验
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            String key = dy.getLong("credentialstype.id") + "_" + dy.getString("number");
            // 根据证件类型和证件号码获取同号证件信息
            List<DynamicObject> currPercreDys = typeNumberMap.get(key);
            // 当前证件记录id
            long currPkId = dy.getLong("id");
            long globalPersonId = dy.getLong("employee.globalperson.id");
            // A global person of 0 on the row is replaced from empGlobalPersonMap when the map
            // holds a non-null value; otherwise it stays 0.
            if(globalPersonId== 0 && empGlobalPersonMap.containsKey(dy.getLong("employee.id"))){
                //查询过全局人员id直接使用
                if(null != empGlobalPersonMap.get(dy.getLong("employee.id")))
                    globalPersonId = empGlobalPersonMap.get(dy.getLong("employee.id"));
            }

            // 证件不存在重复或者只查到当前记录时，跳过本条校验
            if (currPercreDys == null || currPercreDys.size() == 0 || (currPercreDys.size() == 1 && currPkId == currPercreDys.get(0).getLong("id"))) {
                continue;
            }

            // 过滤出其他同号证件记录中：属于在任员工且全局人员不同，或属于同一员工的记录
            Long finalGlobalPersonId = globalPersonId;
            // Another stored record conflicts if it belongs to the same employee or to a hired
            // employee whose global person differs from the row's. Example: the row resolves to 9;
            // a record of employee 4 with 9 passes, with 12 it is flagged. If the row resolves to
            // 0, every record of such an employee is flagged. Only the first match is reported.
            Optional<DynamicObject> optional = currPercreDys.stream().filter(varDy -> globalPersonIdMap.containsKey(varDy.getLong("employee.id")) &&
                    (currPkId != varDy.getLong("id"))&&((employeeIdMap.containsKey(varDy.getLong("employee.id")) && (!globalPersonIdMap.get(varDy.getLong("employee.id")).equals(finalGlobalPersonId))) || (dy.getLong("employee.id") == varDy.getLong("employee.id"))) ).findFirst();
            if (optional.isPresent()) {
                DynamicObject diffPerCreDy = optional.get();
                DynamicObject employee = employeeIdMap.get(diffPerCreDy.getLong("employee.id"));
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString(MessageFormat.format("证件号码与员工（姓名：{0}，工号：{1}）重复，请修改。",
                                employee.getString("name"), employee.getString("empnumber")), "PerCreValidator_0", "hrmp-hrpi-opplugin", new Object[0]));
            }
        }
    }

    /**
     * 校验证件号码在excle中不能存在同证件类型同人重复，与数据库中存在的记录不能重复
     */
    private void checkDuplicateForChineseCreType() {
        List<Long> employeeIds = Stream.of(this.dataEntities).map(dataEntity -> dataEntity.getDataEntity().getLong("employee.id")).collect(Collectors.toList());
        // Stored records with type 1010 are loaded for the batch's employees and then grouped per
        // employee.
        QFilter filter = new QFilter("credentialstype", "=", PercreConstants.CREDENTIALSTYPE_ID_CHINESE);
        filter.and(new QFilter("employee", "in", employeeIds));
        DynamicObject[] percreDys = IPerCreDomainService.getInstance().query("id,credentialstype,number,employee", new QFilter[]{filter});
        if (percreDys == null || percreDys.length == 0) {
            return;
        }
        Map<Long, List<DynamicObject>> employeePercreDysMap = Stream.of(percreDys).collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
        for (ExtendedDataEntity dataEntity : this.dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            // Only rows whose type equals PercreConstants.CREDENTIALSTYPE_ID_CHINESE are checked
            // against that grouping.
            if (PercreConstants.CREDENTIALSTYPE_ID_CHINESE.longValue() == dy.getLong("credentialstype.id")) {
                Long employeeId = dy.getLong("employee.id");
                List<DynamicObject> currPercreDys = employeePercreDysMap.get(employeeId);
                Long currPkId = dy.getLong("id");
                // 证件不存在重复或者只查到当前记录时，跳过本条校验
                if (currPercreDys == null || currPercreDys.size() == 0 || (currPercreDys.size() == 1 && currPkId.equals(currPercreDys.get(0).getLong("id")))) {
                    continue;
                }
                this.addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("证件类型为“中国居民身份证”的证件信息已存在，请勿重复添加。", "PerCreValidator_1", "hrmp-hrpi-opplugin", new Object[0]));
            }
        }
    }
}
