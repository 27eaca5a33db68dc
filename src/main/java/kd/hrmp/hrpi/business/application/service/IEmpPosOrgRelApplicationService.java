/*
 * Declares access to the position-relation rows: raw field queries, on-position rows by employee,
 * and numbering of relation sequences within an assignment.
 */
package kd.hrmp.hrpi.business.application.service;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.application.service.impl.EmpPosOrgRelApplicationServiceImpl;

/**
 * description：任职经历应用服务
 */
public interface IEmpPosOrgRelApplicationService {

    /**
     * Each call creates a new implementation.
     */
    static IEmpPosOrgRelApplicationService getInstance() {
        return new EmpPosOrgRelApplicationServiceImpl();
    }

    /**
     * Implemented as a direct queryOriginalArray pass-through with the given fields and filters.
     */
    DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters);

    /**
     * 员工在岗（任职状态分类为在岗）的任职经历
     */
    DynamicObject[] getOnPositionEmpPosOrgRel(Set<Long> employeeIds);

    /**
     * 为任职经历分配任职序号：主任职沿用组织分配下主任职的序号，其余取组织分配下最大序号加一
     */
    void assignSeq(DynamicObject[] empPosOrgRels);
}
