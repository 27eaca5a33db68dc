/*
 * Builds the not-deleted condition as isdeleted != true, so callers need only this one filter.
 */
package kd.hrmp.hrpi.business.infrastructure.utils;

import kd.bos.orm.query.QFilter;

/**
 * description：查询条件工具
 */
public final class QFilterUtil {

    private QFilterUtil() {
    }

    /**
     * 未删除的数据：删除标识不为是（未设置视为未删除）
     */
    public static QFilter buildNotDeletedQFilter() {
        return new QFilter("isdeleted", "!=", Boolean.TRUE);
    }
}
