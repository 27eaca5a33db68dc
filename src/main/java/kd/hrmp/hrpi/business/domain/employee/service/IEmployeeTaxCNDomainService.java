/*
 * Contract for reading rows of the Chinese employee tax information entity as an array or as a
 * sorted list.
 */
package kd.hrmp.hrpi.business.domain.employee.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.employee.service.impl.EmployeeTaxCNDomainServiceImpl;

/**
 * description：员工个税信息（中国）领域服务
 */
public interface IEmployeeTaxCNDomainService {

    static IEmployeeTaxCNDomainService getInstance() {
        return new EmployeeTaxCNDomainServiceImpl();
    }

    DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters);

    /**
     * The list form adds an orderBy argument that the array form lacks.
     */
    List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters, String orderBy);
}
