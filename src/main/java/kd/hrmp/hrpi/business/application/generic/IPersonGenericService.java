/*
 * Declares the batch person save entry point and the two keys under which its parameter map
 * carries the option variables and the per-person entity data.
 */
package kd.hrmp.hrpi.business.application.generic;

import java.util.Map;

import kd.hrmp.hrpi.business.application.generic.impl.PersonGenericServiceImpl;
import kd.hrmp.hrpi.common.generic.response.ResponseResult;

/**
 * description：通用人员服务
 */
public interface IPersonGenericService {

    /**
     * 参数：操作变量（Map&lt;String, String&gt;），含同步或校验标识
     */
    String PARAM_OPTION = "option";

    /**
     * 参数：数据 id 到该人员各实体数据（实体编码到数据行，人员在前）
     */
    String PARAM_DATA = "data";

    /**
     * Each call builds a new PersonGenericServiceImpl; no instance is shared.
     */
    static IPersonGenericService getInstance() {
        return new PersonGenericServiceImpl();
    }

    /**
     * 批量保存人员及其关联数据；带校验标识时只校验不保存。返回数据 id 到错误信息（无错误为空字符串），
     * 通用逻辑出错时异常记入结果而不抛出
     */
    ResponseResult<Map<Long, String>> saveBatch(Map<String, Object> param);
}
