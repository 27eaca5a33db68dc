/*
 * Implements tax-information support over hrpi_employeetaxcn and related employee entities. Both
 * stored-record lookups share queryGroups, which runs one ordered query and groups the rows by a
 * key function. queryEmployeeInfoForTaxCN creates one map per distinct employee id and fills it
 * from major credentials, highest-degree education and contact data. For each period param it then
 * adds dates from the employment relation in force, with later rows overwriting earlier ones for
 * the same key.
 */
package kd.hrmp.hrpi.business.application.service.impl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hrpi.business.application.service.IEmployeeTaxCNApplicationService;
import kd.hrmp.hrpi.business.domain.config.IDevParamConfigDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpEntRelDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.IPerContactDomainService;
import kd.hrmp.hrpi.business.domain.employee.service.IPerCreDomainService;

/**
 * description：员工个税信息（中国）应用服务实现
 */
public class EmployeeTaxCNApplicationServiceImpl implements IEmployeeTaxCNApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employeetaxcn");

    @Override
    public boolean isAssignmentUnique() {
        // Any value other than true, ignoring case, reads as false, and so does a missing value.
        return Boolean.parseBoolean(IDevParamConfigDomainService.getInstance().queryBusinessValueByBusinessKey("hrpi_employeetaxcn.assignmentunique"));
    }

    @Override
    public Map<String, List<DynamicObject>> queryExistEmployeeTaxCNByEmployeeIdAndTaxUnitId(Set<Long> employeeIds, Set<Long> taxUnitIds) {
        // Key example: employee 12 with tax unit 7 gives the key 12_7.
        return queryGroups(new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("taxunit", "in", taxUnitIds)},
                row -> row.getLong("employee.id") + "_" + row.getLong("taxunit.id"));
    }

    @Override
    public Map<Long, List<DynamicObject>> queryExistEmployeeTaxCNByAssigmentId(Set<Long> assignmentIds, Set<Long> excludeIds) {
        // The string 1 matches the normal status, and rows whose id is in excludeIds are left out.
        return queryGroups(new QFilter[]{new QFilter("assignment", "in", assignmentIds), new QFilter("id", "not in", excludeIds),
                new QFilter("taxstatus", "=", "1")}, row -> row.getLong("assignment.id"));
    }

    private <K> Map<K, List<DynamicObject>> queryGroups(QFilter[] filters, Function<DynamicObject, K> groupKey) {
        // Ordering in the query keeps each group ascending, because groupingBy keeps encounter
        // order within its lists.
        DynamicObject[] rows = helper.query("id,employee,taxunit,taxunit.name,assignment,startdate,enddate,taxstatus", filters, "startdate asc");
        return Arrays.stream(rows).collect(Collectors.groupingBy(groupKey));
    }

    @Override
    public Map<Long, Map<String, Object>> queryEmployeeInfoForTaxCN(List<Map<String, Object>> params) {
        // Params without an employee are skipped here, and an employee value that is not a Long
        // fails the cast.
        Set<Long> employeeIds = params.stream().map(param -> (Long) param.get("employee")).filter(Objects::nonNull).collect(Collectors.toSet());
        Map<Long, Map<String, Object>> employeeInfoMap = new HashMap<>(employeeIds.size());
        // Every distinct employee gets a map up front, so the lookups below never get null for an
        // employee in the filter.
        employeeIds.forEach(employeeId -> employeeInfoMap.put(employeeId, new HashMap<>(16)));
        QFilter employeeFilter = new QFilter("employee", "in", employeeIds);
        for (DynamicObject perCre : IPerCreDomainService.getInstance().query("employee,credentialstype,number",
                new QFilter[]{employeeFilter, new QFilter("ismajor", "=", Boolean.TRUE)})) {
            // With more than one major credential, the last row read sets the credential fields.
            Map<String, Object> employeeInfo = employeeInfoMap.get(perCre.getLong("employee.id"));
            employeeInfo.put("credentialstype", perCre.getDynamicObject("credentialstype"));
            employeeInfo.put("credentialstypename", perCre.getString("credentialstype.name"));
            employeeInfo.put("percrenumber", perCre.getString("number"));
        }
        for (DynamicObject perEduExp : new HRBaseServiceHelper("hrpi_pereduexp").query("employee,education",
                new QFilter[]{employeeFilter, new QFilter("ishighestdegree", "=", Boolean.TRUE)})) {
            // With several highest-degree rows, the last one read sets education.
            employeeInfoMap.get(perEduExp.getLong("employee.id")).put("education", perEduExp.getDynamicObject("education"));
        }
        for (DynamicObject perContact : IPerContactDomainService.getInstance().query("employee,phone,peremail", new QFilter[]{employeeFilter})) {
            // Contacts have no flag filter, so with several contact rows the last one read sets
            // phone and email.
            Map<String, Object> employeeInfo = employeeInfoMap.get(perContact.getLong("employee.id"));
            employeeInfo.put("phone", perContact.getString("phone"));
            employeeInfo.put("email", perContact.getString("peremail"));
        }
        // Relations are sorted by start date before grouping so each list is ascending, and a null
        // start date makes the sort throw.
        Map<Long, List<DynamicObject>> empEntRelMap = Arrays.stream(IEmpEntRelDomainService.getInstance().query("employee,startdate,enddate",
                        new QFilter[]{employeeFilter})).sorted(Comparator.comparing(empEntRel -> empEntRel.getDate("startdate")))
                .collect(Collectors.groupingBy(empEntRel -> empEntRel.getLong("employee.id")));
        // Each param picks, from its employee's ascending relations, the last one starting on or
        // before its enddate, or the last overall when enddate is null. For example, starts at t1,
        // t5 and t9 with an enddate at t6 pick t5; the param's startdate is not read.
        for (Map<String, Object> param : params) {
            Date endDate = (Date) param.get("enddate");
            // 期间所在的雇佣关系：开始日期不晚于期间结束日期的最后一段
            empEntRelMap.getOrDefault(param.get("employee"), List.of()).stream()
                    .filter(empEntRel -> endDate == null || !empEntRel.getDate("startdate").after(endDate))
                    .reduce((first, second) -> second).ifPresent(empEntRel -> {
                        // Several params for one employee write to the same map, so the last param
                        // processed decides empdate and quitdate.
                        Map<String, Object> employeeInfo = employeeInfoMap.get(empEntRel.getLong("employee.id"));
                        employeeInfo.put("empdate", empEntRel.getDate("startdate"));
                        Date quitDate = empEntRel.getDate("enddate");
                        // An end date over the HR maximum-date threshold becomes a null quitdate,
                        // and other end dates are copied as they are.
                        employeeInfo.put("quitdate", HRDateTimeUtils.isOverSysMaxDateThreshold(quitDate) ? null : quitDate);
                    });
        }
        // Employees with no rows in any source still map to an empty map.
        return employeeInfoMap;
    }
}
