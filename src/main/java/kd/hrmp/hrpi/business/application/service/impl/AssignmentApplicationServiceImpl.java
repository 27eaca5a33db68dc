package kd.hrmp.hrpi.business.application.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.application.service.IAssignmentApplicationService;

/**
 * description：组织分配应用服务实现
 */
public class AssignmentApplicationServiceImpl implements IAssignmentApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_assignment");

    @Override
    public Map<Long, Date> queryStartDateById(Set<Long> ids) {
        return Arrays.stream(helper.queryOriginalArray("id,startdate", new QFilter("id", "in", ids).toArray()))
                .filter(dy -> dy.getDate("startdate") != null)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getDate("startdate")));
    }
}
