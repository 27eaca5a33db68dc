/*
 * Helpers for validating China employee tax records during import. They gather employee and tax
 * unit ids from a batch, index records by assignment, and find records of the same assignment
 * under another tax unit whose validity periods overlap. They also back-fill blank fields from
 * employee info and map region field keys to a level. collectNewEmployeeTaxCNInfo must fill the
 * map for the whole batch before checkAssigmentUnique runs on each record, because the check only
 * sees what the map holds. All methods are static and share no state apart from the logger.
 */
package kd.hrmp.hrpi.opplugin.web.employee.validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * @Description 员工税务（中国）校验辅助类
 **/
class EmployeeTaxCNValidatorHelper {

    private static final Log logger = LogFactory.getLog(EmployeeTaxCNValidatorHelper.class);


    /**
     * 获取本次导入员工和税务组织
     *
     * @param dataEntities 需要导入的数据
     * @param employeeIds  导入的员工id
     * @param taxUnitIds   导入的税务组织id
     */
    static void collectAllEmployeeAndTaxUnit(ExtendedDataEntity[] dataEntities, Set<Long> employeeIds, Set<Long> taxUnitIds) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            long employeeId = data.getLong("employee.id");
            long taxUnitId = data.getLong("taxunit.id");
            // A row lacking either id adds to neither set, while a row with both adds one id to
            // each. Repeated ids collapse because the targets are sets.
            if (employeeId == 0L || taxUnitId == 0L) {
                continue;
            }
            employeeIds.add(employeeId);
            taxUnitIds.add(taxUnitId);
        }
    }

    /**
     * 收集导入的员工任职（兼职）税务信息
     *
     * @param dynamicObject   数据
     * @param employeeTaxCNMap 需要收集的map
     */
    static void collectNewEmployeeTaxCNInfo(DynamicObject dynamicObject, Map<Long, List<DynamicObject>> employeeTaxCNMap) {
        long assignmentId = dynamicObject.getLong("assignment.id");
        long taxUnitId = dynamicObject.getLong("taxunit.id");
        String taxStatus = dynamicObject.getString("taxstatus");
        // Only records with a non-zero assignment, a non-zero tax unit and a taxstatus of exactly
        // "1" are indexed, so no other record is ever a comparison target in checkAssigmentUnique.
        if (assignmentId == 0 || taxUnitId == 0 || !"1".equals(taxStatus)) {
            return;
        }
        // Records are grouped by assignment id, so one assignment's list holds every qualifying
        // record of the batch in input order, usually including the record that will later be
        // checked.
        List<DynamicObject> employeeTaxCNList = employeeTaxCNMap.computeIfAbsent(dynamicObject.getLong("assignment.id"), (k) -> new ArrayList<>());
        employeeTaxCNList.add(dynamicObject);
    }


    /**
     * 如果当前导入的税务信息所属员工有其他导入或者以前存在的有效期重复的其他税务信息则返回错误信息
     *
     * @param dynamicObject    - 当前正在校验的这条数据
     * @param employeeTaxCNMap - 如果当前导入的员工任职id 存在这个map中的key则说明需要重复校验
     */
    static List<DynamicObject> checkAssigmentUnique(DynamicObject dynamicObject, Map<Long, List<DynamicObject>> employeeTaxCNMap) {
        // 只有是参与员工纳税的才需校验
        String taxStatus = dynamicObject.getString("taxstatus");
        // Only a taxstatus of exactly "0" skips the check; null or any other value still goes
        // through the comparison.
        if ("0".equals(taxStatus)) {
            return new ArrayList<>(0);
        }
        long assignmentId = dynamicObject.getLong("assignment.id");
        long taxUnitId = dynamicObject.getLong("taxunit.id");
        Date startDate = dynamicObject.getDate("startdate");
        Date endDate = dynamicObject.getDate("enddate");
        long id = dynamicObject.getLong("id");


        // An assignment that is absent from the map yields an empty list, so the result is an
        // empty conflict list.
        List<DynamicObject> employeeTaxCNList = employeeTaxCNMap.getOrDefault(assignmentId, new ArrayList<>(0));
        List<DynamicObject> conflictList = new ArrayList<>();
        for (DynamicObject employeeTaxCN : employeeTaxCNList) {
            // 避免和自己比较
            if (dynamicObject.equals(employeeTaxCN)) {
                continue;
            }
            // id相同且不为0的是同一条数据，避免和自己比较
            if (id == employeeTaxCN.getLong("id") && id != 0) {
                continue;
            }

            // 同一税务组织的记录不做比较
            if (taxUnitId == employeeTaxCN.getLong("taxunit.id")) {
                continue;
            }

            Date cmpEndDate = employeeTaxCN.getDate("enddate");
            Date cmpStartDate = employeeTaxCN.getDate("startdate");
            // 判断是否有交集
            boolean notOverlap = (cmpEndDate != null && startDate != null && startDate.after(cmpEndDate))
                    || (cmpStartDate != null && endDate != null && endDate.before(cmpStartDate));
            if (!notOverlap) {
                conflictList.add(employeeTaxCN);
            }
        }
        return conflictList;
    }


    /**
     * 有些参数需要根据员工信息库中的数据填充，并转换，校验
     *
     * @param employeeInfo  员工信息库中的员工信息
     * @param data          需要填充的数据
     */
    static void setParamsByEmployeeInfo(Map<String, Object> employeeInfo, DynamicObject data) {
        // A missing info map leaves data untouched, and the caller gets no signal besides the log
        // line.
        if (employeeInfo == null) {
            logger.info("employeeInfo is null");
            return;
        }
        // 根据员工信息库中的数据填充
        setValueIfUnFill(data, "credentialstype", employeeInfo.get("credentialstype"));
        setValueIfUnFill(data, "credentialstypename", employeeInfo.get("credentialstypename"));
        setValueIfUnFill(data, "percrenumber", employeeInfo.get("percrenumber"));
        setValueIfUnFill(data, "education", employeeInfo.get("education"));

        // 纳税人识别号未填时取员工信息中的证件号码
        setValueIfUnFill(data, "taxpayernum", employeeInfo.get("percrenumber"));

        // 如果手机号填充了，就直接用，没有填充用员工信息中的手机号
        if (StringUtils.isEmpty(data.getString("phone"))){
            String phone = (String) employeeInfo.get("phone");
            // Only a leading "+86-" is removed, so "+86-123" becomes "123". Any other value,
            // including null, is set unchanged, so phone may end up null.
            phone = StringUtils.isNotEmpty(phone) && phone.startsWith("+86-")? phone.substring(4): phone;
            data.set("phone", phone);
        }
        setValueIfUnFill(data, "email", employeeInfo.get("email"));

        // empdate is filled before quitdate is examined, so the comparison below uses the
        // back-filled entry date when data had none.
        setValueIfUnFill(data, "empdate", employeeInfo.get("empdate"));
        if (data.getDate("quitdate") == null) {
            Date empDate = data.getDate("empdate");
            Date quitDate = (Date) employeeInfo.get("quitdate");
            // 离职日期早于入职日期时置空
            if (empDate != null && quitDate != null && quitDate.before(empDate)) {
                quitDate = null;
            }
            data.set("quitdate", quitDate);
        }

    }

    /**
     * 没有填充的时候按照提供的key和valus填充
     *
     * @param dynamicObject 数据
     * @param field         数据库中的字段
     * @param value         值
     */
    private static void setValueIfUnFill(DynamicObject dynamicObject, String field, Object value) {
        Object currentValue = dynamicObject.get(field);
        // Null, an empty string and a Long zero count as unfilled. Any other value is kept,
        // including a zero of another numeric type. A null value passed in still overwrites an
        // unfilled field.
        if (currentValue == null || (currentValue instanceof String && StringUtils.isEmpty((String) currentValue)) || (currentValue instanceof Long && ((Long) currentValue).compareTo(0L) == 0)) {
            dynamicObject.set(field, value);
        }
    }


    /**
     * 根据key获取对应的行政级别 1：省级；2：地市级；3：区县级；0：表示其他
     */
    static int getLevelByField(String fieldKey) {
        int level = 0;
        if (fieldKey == null) {
            return level;
        }
        // Each group holds the province, city and county key of the same three address kinds; any
        // other key falls through and yields 0.
        switch (fieldKey) {
            case "regpermres":
            case "habitres":
            case "address":
                level = 1;
                break;
            case "regpermrescity":
            case "habitrescity":
            case "addresscity":
                level = 2;
                break;
            case "regpermrescounty":
            case "habitrescounty":
            case "addresscounty":
                level = 3;
                break;
        }
        return level;
    }

    /**
     * Only the three level-1 keys are compared, and the result is true just when countryId equals
     * 1000001. City and county keys, unknown keys and null always give false.
     */
    static boolean validateIsBelongToChina(String fieldKey , long countryId){
        if (fieldKey == null){
            return false;
        }
        boolean isChina = false;
        switch (fieldKey) {
            case "regpermres":
            case "habitres":
            case "address":
                if (1000001L == countryId){
                    isChina = true;
                }
                break;
        }
        return isChina;
    }
}
