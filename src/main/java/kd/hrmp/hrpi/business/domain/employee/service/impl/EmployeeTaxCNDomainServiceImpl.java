/*
 * Implements reads of the Chinese employee tax entity hrpi_employeetaxcn. The list variant wraps
 * the sorted array result.
 */
package kd.hrmp.hrpi.business.domain.employee.service.impl;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domain.employee.service.IEmployeeTaxCNDomainService;

/**
 * description：员工个税信息（中国）领域服务实现
 */
public class EmployeeTaxCNDomainServiceImpl implements IEmployeeTaxCNDomainService {

    /**
     * Each instance owns its helper.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_employeetaxcn");

    @Override
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return helper.queryOriginalArray(selectFields, filters);
    }

    @Override
    public List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters, String orderBy) {
        // Arrays.asList gives a fixed-size view of the array. Calling set works, but add and
        // remove throw UnsupportedOperationException.
        return Arrays.asList(helper.queryOriginalArray(selectFields, filters, orderBy));
    }
}
