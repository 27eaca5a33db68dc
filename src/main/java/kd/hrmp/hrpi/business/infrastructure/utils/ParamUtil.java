/*
 * Reads whether position-sequence control is on for one organisation from hrpi_appparam, loading
 * only the orgseq field. The result comes from the first matching row, and no row gives false.
 */
package kd.hrmp.hrpi.business.infrastructure.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * description：应用参数工具
 */
public final class ParamUtil {

    private ParamUtil() {
    }

    /**
     * 组织的应用参数：是否启用职位序列管控（未设置时为否）
     *
     * @param orgId 组织ID
     * @return 是否管控
     */
    public static boolean getOrgSeqFromAppParam(long orgId) {
        DynamicObject[] params = new HRBaseServiceHelper("hrpi_appparam").queryOriginalArray("orgseq",
                new QFilter("org", "=", orgId).toArray());
        // No order is set, so when several rows match the org, the first one is whichever the
        // query returns first.
        return params.length > 0 && params[0].getBoolean("orgseq");
    }
}
