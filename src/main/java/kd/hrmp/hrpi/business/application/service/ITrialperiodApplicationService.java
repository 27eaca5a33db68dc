/*
 * Declares the trial-period lookup of each employee's entry date from the current employment
 * relation, and a factory returning a new implementation per call.
 */
package kd.hrmp.hrpi.business.application.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.hrmp.hrpi.business.application.service.impl.TrialperiodApplicationServiceImpl;

/**
 * description：试用期应用服务
 */
public interface ITrialperiodApplicationService {

    static ITrialperiodApplicationService getInstance() {
        return new TrialperiodApplicationServiceImpl();
    }

    /**
     * 员工ID → 入职日期（当前雇佣关系的入职日期；无雇佣信息的员工不在其中）
     */
    Map<Long, Date> getEmpEntrelDateByEmpIds(List<Long> employeeIds);
}
