package kd.hrmp.hrpi.business.application.service;

import java.util.Map;

import kd.hrmp.hrpi.business.application.service.impl.PerCreApplicationServiceImpl;

/**
 * description：个人证件应用服务
 */
public interface IPerCreApplicationService {

    static IPerCreApplicationService getInstance() {
        return new PerCreApplicationServiceImpl();
    }

    /**
     * 员工id -> 主要证件id：取消该员工其他已存证件的主要证件标记
     */
    void setIsMajorWithOthers(Map<Long, Long> employeeIdCreIdMap);

    /**
     * 证件号码是否符合证件类型编码的规则；CN01（中国居民身份证）：18位，出生日期有效，末位为 ISO 7064 MOD 11-2 校验码。
     * 其他编码没有规则，均为有效
     *
     * @param countryId            国家/地区id，不参与校验
     * @param credentialsTypeCode  证件类型编码
     * @param number               证件号码
     */
    boolean validIdentityCardNo(Long countryId, String credentialsTypeCode, String number);
}
