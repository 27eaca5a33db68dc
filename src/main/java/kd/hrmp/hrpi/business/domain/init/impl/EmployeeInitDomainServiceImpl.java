/*
 * Turns initialization records into the parameter map of a batch person save and turns batch
 * results back into an operation result. Each record becomes an ordered group of new, unsaved rows
 * per entity: one employee, one employment relation, one position row per entry line, one contact
 * and one credential. Every row except the employee row is linked to that employee row. Fields
 * with the same name are copied through newRow. Fields that the init record names differently,
 * such as departdate, credentialnumber or the emp_ prefixed entry fields, are set by hand.
 */
package kd.hrmp.hrpi.business.domain.init.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hrpi.business.application.generic.IPersonGenericService;
import kd.hrmp.hrpi.business.domain.init.IEmployeeInitDomainService;
import kd.hrmp.hrpi.common.generic.response.ResponseResult;

/**
 * description：人员初始化领域服务实现
 */
public class EmployeeInitDomainServiceImpl implements IEmployeeInitDomainService {

    @Override
    public Map<String, Object> buildEmployeeInitDataMigrationParam(DynamicObject[] dataEntities, String datasourceTagKey, String joinPostState) {
        Map<String, String> option = new HashMap<>(4);
        // The tag key's value is the string "true", not a Boolean.
        option.put(datasourceTagKey, "true");
        // joinPostState is passed on under a fixed option key.
        option.put("resignation.join.poststate", joinPostState);
        // LinkedHashMap keeps the record order. A repeated id replaces the earlier data but keeps
        // its first position.
        Map<Long, Map<String, List<DynamicObject>>> data = new LinkedHashMap<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            data.put(dataEntity.getLong("id"), buildPersonData(dataEntity));
        }
        Map<String, Object> param = new HashMap<>(4);
        // The keys come from the generic person service's constants.
        param.put(IPersonGenericService.PARAM_OPTION, option);
        param.put(IPersonGenericService.PARAM_DATA, data);
        return param;
    }

    /**
     * 一条初始化数据对应的人员及其雇佣关系、任职经历、联系方式、证件，按实体分组，人员在前
     */
    private Map<String, List<DynamicObject>> buildPersonData(DynamicObject dataEntity) {
        // Copies the same-named fields and marks the new employee row as the current version.
        DynamicObject employee = newRow("hrpi_employee", dataEntity, "empnumber", "name", "sourcesyskey", "startdate");
        employee.set("iscurrentversion", Boolean.TRUE);

        DynamicObject empEntRel = newRow("hrpi_empentrel", dataEntity, "laborreltype", "laborrelstatus", "enterprise");
        Date departDate = dataEntity.getDate("departdate");
        empEntRel.set("entrydate", dataEntity.getDate("entrydate"));
        empEntRel.set("startdate", dataEntity.getDate("entrydate"));
        // A missing depart date gives the system maximum date as the end, so the relation stays
        // open-ended. The entry date serves as both entry and start date.
        empEntRel.set("enddate", departDate == null ? HRDateTimeUtils.getSysMaxDate() : departDate);
        // ishired is read through the laborrelstatus reference on the init record.
        empEntRel.set("ishired", dataEntity.getBoolean("laborrelstatus.ishired"));
        // Each level has its own source key: sourcesyskey for the employee, ersourcesyskey here
        // and esourcesyskey per entry line.
        empEntRel.set("sourcesyskey", dataEntity.get("ersourcesyskey"));

        List<DynamicObject> empPosOrgRels = new ArrayList<>();
        // Each line of emp_entryentity gives one position row. With no lines, an empty list is
        // still put under its key.
        for (DynamicObject entry : dataEntity.getDynamicObjectCollection("emp_entryentity")) {
            DynamicObject empPosOrgRel = newRow("hrpi_empposorgrel", entry, "chgaction", "postype", "posstatus", "adminorg", "position", "job",
                "timeseq", "workplace");
            // Entry lines use emp_ prefixed names for these fields, so they are set one by one
            // instead of through newRow.
            empPosOrgRel.set("isprimary", entry.getBoolean("emp_isprimary"));
            empPosOrgRel.set("startdate", entry.getDate("emp_startdate"));
            empPosOrgRel.set("enddate", entry.getDate("emp_enddate"));
            empPosOrgRel.set("sourcesyskey", entry.get("esourcesyskey"));
            empPosOrgRels.add(empPosOrgRel);
        }

        DynamicObject perCre = newRow("hrpi_percre", dataEntity, "credentialstype");
        // The init record's credentialnumber becomes the number, and this single credential is
        // marked as major.
        perCre.set("number", dataEntity.get("credentialnumber"));
        perCre.set("ismajor", Boolean.TRUE);

        // LinkedHashMap keeps the insertion order below, so the employee comes first.
        Map<String, List<DynamicObject>> personData = new LinkedHashMap<>(8);
        personData.put("hrpi_employee", Collections.singletonList(employee));
        personData.put("hrpi_empentrel", Collections.singletonList(empEntRel));
        personData.put("hrpi_empposorgrel", empPosOrgRels);
        // The contact row needs only same-named copies.
        personData.put("hrpi_percontact", Collections.singletonList(newRow("hrpi_percontact", dataEntity, "phone", "peremail", "busemail")));
        personData.put("hrpi_percre", Collections.singletonList(perCre));
        // 关联数据均指向本人员
        personData.values().stream().flatMap(List::stream).filter(row -> row != employee).forEach(row -> row.set("employee", employee));
        return personData;
    }

    private static DynamicObject newRow(String entityNumber, DynamicObject source, String... fields) {
        // A helper is built per call just to get a blank row of that entity, and nothing here
        // saves it.
        DynamicObject row = new HRBaseServiceHelper(entityNumber).generateEmptyDynamicObject();
        for (String field : fields) {
            // Source and target must use the same field name, and the raw value, references
            // included, is copied.
            row.set(field, source.get(field));
        }
        return row;
    }

    @Override
    public void parseSaveBatchResult(ResponseResult<Map<Long, String>> result, OperationResult operationResult) {
        result.getData().forEach((id, errorMsg) -> {
            // An id goes into the success ids only when its message is empty.
            if (StringUtils.isEmpty(errorMsg)) {
                operationResult.getSuccessPkIds().add(id);
            }
        });
        // Joins the non-empty messages with newlines. For example, messages a, empty and b give a
        // and b on two lines.
        String errorMsgs = result.getData().values().stream().filter(StringUtils::isNotEmpty).collect(Collectors.joining("\n"));
        // Any failure marks the whole result unsuccessful, and success ids already added stay.
        // With no failures, success and message are left as they were.
        if (StringUtils.isNotEmpty(errorMsgs)) {
            operationResult.setSuccess(false);
            operationResult.setMessage(errorMsgs);
        }
    }

    @Override
    public Map<Long, String> parseValidateBatchResult(ResponseResult<Map<Long, String>> result) {
        // Returns the result's map as it is, with no filtering.
        return result.getData();
    }

    @Override
    public Comparator<DynamicObject> newestComparator(boolean newestLast) {
        // Every row needs a non-null emp_startdate, since Comparator.comparing compares the keys
        // directly.
        Comparator<DynamicObject> byStartDate = Comparator.comparing(row -> row.getDate("emp_startdate"));
        // reversed puts the newest first. For example, starts on days 1, 3 and 2 sort to 1, 2, 3
        // or to 3, 2, 1.
        return newestLast ? byStartDate : byStartDate.reversed();
    }
}
