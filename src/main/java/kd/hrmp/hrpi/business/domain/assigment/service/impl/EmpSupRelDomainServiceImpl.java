/*
 * Finds stored reporting relations that clash with a given one. A clash means the same employee,
 * the same report type, a different id, and a date range that meets its own.
 */
package kd.hrmp.hrpi.business.domain.assigment.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpSupRelDomainService;

/**
 * description：汇报关系领域服务实现
 */
public class EmpSupRelDomainServiceImpl implements IEmpSupRelDomainService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empsuprel");

    @Override
    public DynamicObject[] getOverlapEmpSupRel(DynamicObject empSupRel) {
        // The row's own id is excluded so that a row already saved never clashes with itself.
        QFilter filter = new QFilter("employee", "=", empSupRel.getLong("employee.id"))
                .and(new QFilter("reporttype", "=", empSupRel.getLong("reporttype.id")))
                .and(new QFilter("id", "!=", empSupRel.getLong("id")));
        // 结束日期为空视为一直有效，开始日期为空视为不限
        Date startDate = empSupRel.getDate("startdate");
        Date endDate = empSupRel.getDate("enddate");
        // Two ranges overlap when each one starts on or before the other ends. A missing end on
        // the given row drops the first bound.
        if (endDate != null) {
            filter.and(new QFilter("startdate", "<=", endDate));
        }
        // A missing start on the given row drops this bound. If both dates are missing, every
        // other row of that employee and type matches.
        if (startDate != null) {
            filter.and(new QFilter("enddate", ">=", startDate));
        }
        // Only the two dates and the superior's employee name are selected.
        return helper.query("startdate,enddate,superiorempposorgrel.employee.name", filter.toArray());
    }
}
