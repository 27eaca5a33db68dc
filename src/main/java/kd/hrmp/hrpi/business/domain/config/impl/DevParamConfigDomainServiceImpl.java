/*
 * Reads development parameter values from hrpi_devparamconfig by exact business key.
 */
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
        // This is an equality match on the business key, and only the businessvalue field is
        // selected.
        DynamicObject[] configs = helper.query("businessvalue", new QFilter("businesskey", "=", businessKey).toArray());
        // If no row matches, the result is null. If several rows share the key, the first row
        // returned wins.
        return configs.length == 0 ? null : configs[0].getString("businessvalue");
    }
}
