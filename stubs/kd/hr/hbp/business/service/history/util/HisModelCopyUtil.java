/*
 * Stand-in for the host platform (not the real one): copies rows of a history-model entity as new
 * temporary versions of the same business object. A copy holds the row's values without its id
 * (it gets a new one when saved) and the row's business object id in boid (the row's own id when
 * it has no boid).
 */
package kd.hr.hbp.business.service.history.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HisModelCopyUtil {

    public List<DynamicObject> copyTempVersionDataList(List<DynamicObject> dataList, HRBaseServiceHelper helper) {
        List<DynamicObject> versions = new ArrayList<>(dataList.size());
        for (DynamicObject data : dataList) {
            DynamicObject version = helper.generateEmptyDynamicObject();
            data.getDataEntityType().getProperties().keySet().stream().filter(key -> !"id".equals(key))
                    .forEach(key -> version.set(key, data.get(key)));
            version.set("boid", data.getLong("boid") == 0L ? data.getPkValue() : data.get("boid"));
            versions.add(version);
        }
        return versions;
    }
}
