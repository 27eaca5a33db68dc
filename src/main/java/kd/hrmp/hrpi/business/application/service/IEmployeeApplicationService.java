/*
 * Declares employee lookups: first entry dates and hired status by employee id, generic queries,
 * and two uniqueness checks run before saving, one by employee number and one by system number.
 */
package kd.hrmp.hrpi.business.application.service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.application.service.impl.EmployeeApplicationServiceImpl;

/**
 * description：员工应用服务
 */
public interface IEmployeeApplicationService {

    /**
     * Each call creates a new EmployeeApplicationServiceImpl.
     */
    static IEmployeeApplicationService getInstance() {
        return new EmployeeApplicationServiceImpl();
    }

    /**
     * 员工ID → 最早入职日期（雇佣关系最早的入职日期；无雇佣关系的员工不在其中）
     */
    Map<Long, Date> queryFirstEnterDate(Set<Long> employeeIds);

    /**
     * 员工ID → 是否在职（当前雇佣关系为在职）；每个员工都有值
     */
    Map<Long, Boolean> checkEmployeeIsHired(Set<Long> employeeIds);

    /**
     * Field-selected query on hrpi_employee, returning only the listed fields.
     */
    DynamicObject[] queryEmployee(String selectFields, QFilter[] filters);

    /**
     * Loads full hrpi_employee objects matching the filters, with no field selection.
     */
    DynamicObject[] loadDynamicObjectArray(QFilter[] filters);

    /**
     * 根据工号查询数据库中当前版本、未删除的员工
     *
     * @param employees 表单中的员工
     * @return 工号相同的员工
     */
    DynamicObject[] queryEmployeeByEmpNumber(List<DynamicObject> employees);

    /**
     * 员工系统ID已被数据库中其他员工（按 boid 区分）占用的编号
     *
     * @param employees 表单中的员工
     * @return 重复的员工系统ID，无重复时为空集合
     */
    Set<String> validateNumberUnique(List<DynamicObject> employees);
}
