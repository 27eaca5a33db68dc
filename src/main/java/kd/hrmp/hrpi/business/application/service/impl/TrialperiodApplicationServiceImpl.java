/*
 * Maps each employee id to the entry date of that employee's current employment relation, which it
 * reads through the employment relation domain service.
 */
package kd.hrmp.hrpi.business.application.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.application.service.ITrialperiodApplicationService;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpEntRelDomainService;

/**
 * description：试用期应用服务实现
 */
public class TrialperiodApplicationServiceImpl implements ITrialperiodApplicationService {

    @Override
    public Map<Long, Date> getEmpEntrelDateByEmpIds(List<Long> employeeIds) {
        // Rows with no entry date are dropped, so those employees are missing from the map. If an
        // employee has several current rows, the merge function keeps the first one read.
        return Arrays.stream(IEmpEntRelDomainService.getInstance().queryOriginalArray("employee,entrydate",
                        new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("iscurrentdata", "=", Boolean.TRUE)}))
                .filter(empEntRel -> empEntRel.getDate("entrydate") != null)
                .collect(Collectors.toMap(empEntRel -> empEntRel.getLong("employee.id"), empEntRel -> empEntRel.getDate("entrydate"), (a, b) -> a));
    }
}
