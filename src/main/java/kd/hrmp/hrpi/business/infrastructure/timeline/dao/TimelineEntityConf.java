/*
 * Holds timeline settings for one entity in a mutable bean: the logic key, the model type, and the
 * cover and start-date-limit flags. Only the logic key has a getter here. The two flags are boxed
 * Booleans, so they stay null until set.
 */
package kd.hrmp.hrpi.business.infrastructure.timeline.dao;

import java.util.Set;

import kd.hr.hbp.common.constants.timeline.TimelineModelTypeEnum;

/**
 * description：时间线实体配置
 */
public class TimelineEntityConf {

    /**
     * 逻辑主键：值相同的记录在同一条时间线上
     */
    private Set<String> logicKey;

    /**
     * 时间线模型
     */
    private TimelineModelTypeEnum modelTypeEnum;

    /**
     * 是否允许覆盖
     */
    private Boolean cover;

    /**
     * 是否限制开始日期
     */
    private Boolean startDateLimit;

    public Set<String> getLogicKey() {
        return logicKey;
    }

    /**
     * Stores the given set itself, so later changes the caller makes to it show through.
     */
    public void setLogicKey(Set<String> logicKey) {
        this.logicKey = logicKey;
    }

    public void setModelTypeEnum(TimelineModelTypeEnum modelTypeEnum) {
        this.modelTypeEnum = modelTypeEnum;
    }

    public void setCover(Boolean cover) {
        this.cover = cover;
    }

    public void setStartDateLimit(Boolean startDateLimit) {
        this.startDateLimit = startDateLimit;
    }
}
