package kd.hrmp.hrpi.business.domain.config.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domain.config.IDevParamConfigDomainService;

/**
 * description：开发参数配置领域服务实现
 */
public class DevParamConfigDomainServiceImpl implements IDevParamConfigDomainService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_devparamconfig");

    @Override
    public String queryBusinessValueByBusinessKey(String businessKey) {
        DynamicObject[] params = helper.query("businessvalue", new QFilter[]{new QFilter("businesskey", "=", businessKey)});
        return params.length == 0 ? null : params[0].getString("businessvalue");
    }
}
