/*
 * Implements position-relation access over hrpi_empposorgrel. assignSeq reads the stored rows of
 * the involved assignments once to learn each assignment's highest sequence and its primary
 * sequence. It then numbers the given rows in array order and updates those maps as it goes, so
 * rows in the same batch never share a new number.
 */
package kd.hrmp.hrpi.business.application.service.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.application.service.IEmpPosOrgRelApplicationService;

/**
 * description：任职经历应用服务实现
 */
public class EmpPosOrgRelApplicationServiceImpl implements IEmpPosOrgRelApplicationService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empposorgrel");

    @Override
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return helper.queryOriginalArray(selectFields, filters);
    }

    @Override
    public DynamicObject[] getOnPositionEmpPosOrgRel(Set<Long> employeeIds) {
        // The fixed class id 1010 is the on-position test; rows with any other class are left out.
        return helper.query("id,employee.id,assignment.id,orgrelseq,adminorg.id,position.id,job.id,startdate,enddate,posstatus.poststatecls.id",
                new QFilter[]{new QFilter("employee", "in", employeeIds), new QFilter("posstatus.poststatecls.id", "=", 1010L)});
    }

    @Override
    public void assignSeq(DynamicObject[] empPosOrgRels) {
        Set<Long> assignmentIds = Arrays.stream(empPosOrgRels).map(dy -> dy.getLong("assignment.id")).collect(Collectors.toSet());
        // 组织分配下的最大序号与主任职序号
        Map<Long, Integer> maxSeqMap = new HashMap<>(assignmentIds.size());
        Map<Long, Integer> primarySeqMap = new HashMap<>(assignmentIds.size());
        for (DynamicObject dy : helper.queryOriginalArray("assignment.id,isprimary,orgrelseq",
                new QFilter[]{new QFilter("assignment", "in", assignmentIds)})) {
            // An assignment with no stored rows gets no entry here, so its first new row receives
            // 1 from the merge below.
            maxSeqMap.merge(dy.getLong("assignment.id"), dy.getInt("orgrelseq"), Math::max);
            if (dy.getBoolean("isprimary")) {
                // putIfAbsent keeps the first primary row read when several are stored.
                primarySeqMap.putIfAbsent(dy.getLong("assignment.id"), dy.getInt("orgrelseq"));
            }
        }
        for (DynamicObject empPosOrgRel : empPosOrgRels) {
            long assignmentId = empPosOrgRel.getLong("assignment.id");
            boolean isPrimary = empPosOrgRel.getBoolean("isprimary");
            // A primary row reuses the stored primary sequence; a non-primary row always takes the
            // next number.
            Integer seq = isPrimary ? primarySeqMap.get(assignmentId) : null;
            if (seq == null) {
                // merge writes max+1 back, so each later row of the same assignment gets one more;
                // for example, stored max 3 gives 4, then 5. A primary with no stored primary
                // takes the next number, and later primaries in the batch reuse it.
                seq = maxSeqMap.merge(assignmentId, 1, (max, one) -> max + one);
                if (isPrimary) {
                    primarySeqMap.put(assignmentId, seq);
                }
            }
            empPosOrgRel.set("orgrelseq", seq);
        }
    }
}
