/*
 * Implements the position relation domain service on a helper bound to hrpi_empposorgrel. Each
 * method passes its arguments straight through, so filtering and field selection belong to the
 * caller.
 */
package kd.hrmp.hrpi.business.domain.assigment.service.impl;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpPosOrgRelDomainService;

/**
 * description：任职经历领域服务实现
 */
public class EmpPosOrgRelDomainServiceImpl implements IEmpPosOrgRelDomainService {

    /**
     * The helper is per instance; no state is shared between instances.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empposorgrel");

    @Override
    public DynamicObject[] queryEmpPosOrgRels(Set<Long> ids) {
        // The id set is turned into an Object array of the Long ids, so a null set throws before
        // any lookup.
        return helper.loadDynamicObjectArray(ids.toArray());
    }

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return helper.query(selectFields, filters);
    }

    @Override
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return helper.queryOriginalArray(selectFields, filters);
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        // Gives a blank row of the position relation entity, and nothing here saves it.
        return helper.generateEmptyDynamicObject();
    }
}
