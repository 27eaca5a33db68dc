/*
 * Stand-in for the host platform (not the real one): the history-model service. A revision saves
 * the given version rows in place, in the operation's transaction, without making new versions;
 * the current version of their business object (the stored row whose id is their boid) takes the
 * revised values, as the revised version is taken to be the one in effect.
 */
package kd.sdk.hr.hbp.business.helper.history;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.hr.hbp.common.model.history.param.HisReviseReturnData;

public final class HisModelServiceHelper {

    private HisModelServiceHelper() {
    }

    public static HrApiResponse<HisReviseReturnData> reviseVersions(HisReviseParam param) {
        for (DynamicObject version : param.getDataList()) {
            DataStore.save(version);
            for (DynamicObject current : DataStore.load(version.getDataEntityType().getName(), List.of(version.getLong("boid")))) {
                version.getDataEntityType().getProperties().keySet().stream().filter(key -> !List.of("id", "boid", "iscurrentversion").contains(key))
                        .forEach(key -> current.set(key, version.get(key)));
                DataStore.save(current);
            }
        }
        return HrApiResponse.success(new HisReviseReturnData());
    }
}
