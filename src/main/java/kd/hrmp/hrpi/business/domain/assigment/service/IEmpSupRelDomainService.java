/*
 * Contract for finding stored reporting relations whose period clashes with a given one.
 */
package kd.hrmp.hrpi.business.domain.assigment.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrpi.business.domain.assigment.service.impl.EmpSupRelDomainServiceImpl;

/**
 * description：汇报关系领域服务
 */
public interface IEmpSupRelDomainService {

    /**
     * Returns a new implementation on every call; no instance is reused.
     */
    static IEmpSupRelDomainService getInstance() {
        return new EmpSupRelDomainServiceImpl();
    }

    /**
     * 与该汇报关系重叠的已存汇报关系：同一员工、同一汇报关系类型、期间有交叉，不含其本身；无则为空数组
     */
    DynamicObject[] getOverlapEmpSupRel(DynamicObject empSupRel);
}
