/*
 * Declares what the China tax-information logic uses: the assignment-uniqueness switch, stored tax
 * records grouped by employee and tax unit or by assignment, and employee data for prefilling tax
 * records. Each stored-record lookup returns groups in ascending start-date order.
 */
package kd.hrmp.hrpi.business.application.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrpi.business.application.service.impl.EmployeeTaxCNApplicationServiceImpl;

/**
 * description：员工个税信息（中国）应用服务
 */
public interface IEmployeeTaxCNApplicationService {

    /**
     * Each call creates a new EmployeeTaxCNApplicationServiceImpl.
     */
    static IEmployeeTaxCNApplicationService getInstance() {
        return new EmployeeTaxCNApplicationServiceImpl();
    }

    /**
     * 是否校验组织分配号唯一：一个组织分配在一个时点只能在一个纳税单位有个税状态为“正常”的个税信息。
     * 开发参数 hrpi_employeetaxcn.assignmentunique 为 true 时校验
     */
    boolean isAssignmentUnique();

    /**
     * 已存个税信息，按 “员工id_纳税单位id” 分组，组内按开始日期升序
     */
    Map<String, List<DynamicObject>> queryExistEmployeeTaxCNByEmployeeIdAndTaxUnitId(Set<Long> employeeIds, Set<Long> taxUnitIds);

    /**
     * 组织分配下个税状态为“正常”的已存个税信息（排除 excludeIds），按组织分配id分组，组内按开始日期升序
     */
    Map<Long, List<DynamicObject>> queryExistEmployeeTaxCNByAssigmentId(Set<Long> assignmentIds, Set<Long> excludeIds);

    /**
     * 个税信息取自员工信息的值，按员工id：主要证件（证件类型、名称、号码）、最高学历、联系信息（手机、邮箱），
     * 以及参数期间（employee、startdate、enddate）所在雇佣关系的开始日期（任职受雇从业日期）与已结束时的结束日期（离职日期）
     */
    Map<Long, Map<String, Object>> queryEmployeeInfoForTaxCN(List<Map<String, Object>> params);
}
