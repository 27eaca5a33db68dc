package kd.hrmp.hrpi.business.domain.config;

import kd.hrmp.hrpi.business.domain.config.impl.DevParamConfigDomainServiceImpl;

/**
 * description：开发参数配置领域服务
 */
public interface IDevParamConfigDomainService {

    static IDevParamConfigDomainService getInstance() {
        return new DevParamConfigDomainServiceImpl();
    }

    /**
     * 按业务键取参数值，未配置时为 null
     */
    String queryBusinessValueByBusinessKey(String businessKey);
}
