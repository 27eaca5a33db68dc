/*
 * Contract for person initialization. It builds the parameter of a batch person save from init
 * records, writes save results into an operation result, passes validation results through, and
 * orders init entry lines by start date.
 */
package kd.hrmp.hrpi.business.domain.init;

import java.util.Comparator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hrmp.hrpi.business.domain.init.impl.EmployeeInitDomainServiceImpl;
import kd.hrmp.hrpi.common.generic.response.ResponseResult;

/**
 * description：人员初始化领域服务
 */
public interface IEmployeeInitDomainService {

    /**
     * Returns a new implementation on every call.
     */
    static IEmployeeInitDomainService getInstance() {
        return new EmployeeInitDomainServiceImpl();
    }

    /**
     * 由初始化数据组装通用人员批量保存参数，datasourceTagKey 为同步或校验标识
     */
    Map<String, Object> buildEmployeeInitDataMigrationParam(DynamicObject[] dataEntities, String datasourceTagKey, String joinPostState);

    /**
     * 将批量保存结果记入操作结果：保存成功的数据 id 及失败数据的错误信息
     */
    void parseSaveBatchResult(ResponseResult<Map<Long, String>> result, OperationResult operationResult);

    /**
     * 批量保存校验结果：数据 id 与错误信息，无错误时为空字符串
     */
    Map<Long, String> parseValidateBatchResult(ResponseResult<Map<Long, String>> result);

    /**
     * 任职经历按开始日期排序，newestLast 为 true 时最新一条在最后
     */
    Comparator<DynamicObject> newestComparator(boolean newestLast);
}
