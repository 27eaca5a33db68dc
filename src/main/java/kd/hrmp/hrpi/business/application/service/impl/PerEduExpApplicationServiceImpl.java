/*
 * Keeps a boolean flag set on only one stored row per employee. For each employee it finds the
 * employee's other rows that still have the flag and saves them with the flag false. The static
 * routine takes the helper and the flag name, so the credential service reuses it for ismajor and
 * this class uses it for ishighestdegree.
 */
package kd.hrmp.hrpi.business.application.service.impl;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.application.service.IPerEduExpApplicationService;

/**
 * description：教育经历应用服务实现
 */
public class PerEduExpApplicationServiceImpl implements IPerEduExpApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_pereduexp");

    @Override
    public void setIsHighestDegreeWithOthers(Map<Long, Long> employeeIdEduIdMap) {
        clearFlagOfOthers(helper, "ishighestdegree", employeeIdEduIdMap);
    }

    /**
     * 员工id -> 保留标记的数据id：该员工其他已存数据的标记置为否
     */
    static void clearFlagOfOthers(HRBaseServiceHelper helper, String flag, Map<Long, Long> employeeIdKeptIdMap) {
        employeeIdKeptIdMap.forEach((employeeId, keptId) -> {
            // Matches rows of this employee that have a different id from the kept one and whose
            // flag is still true. The kept row itself is left untouched.
            DynamicObject[] others = helper.query("id," + flag, new QFilter[]{new QFilter("employee", "=", employeeId),
                    new QFilter("id", "!=", keptId), new QFilter(flag, "=", Boolean.TRUE)});
            Arrays.stream(others).forEach(other -> other.set(flag, Boolean.FALSE));
            // Each map entry costs one query and one save, and an empty map touches nothing.
            helper.save(others);
        });
    }
}
