/*
 * Stand-in for the host platform (not the real one): the history-model service. A revision saves
 * the given version rows in place, in the operation's transaction, without making new versions.
 */
package kd.sdk.hr.hbp.business.helper.history;

import kd.bos.db.DataStore;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.model.history.param.HisReviseReturnData;

public final class HisModelServiceHelper {

    private HisModelServiceHelper() {
    }

    public static HrApiResponse<HisReviseReturnData> reviseVersions(HisReviseParam param) {
        param.getDataList().forEach(DataStore::save);
        return HrApiResponse.success(new HisReviseReturnData());
    }
}
