/*
 * Stand-in for the host platform (not the real one): the host's data-permission check of the
 * organisation, position and job on records. The user's grants are the rows of the store table
 * perm_userdata: "user" (user id) and the id granted in "adminorg", "position" or "job". A record's
 * admin organisation and position are checked where they are set, its job only when
 * evaluationJobIsCtr is true; the first one not granted gives a message naming it.
 */
package kd.hr.hbp.business.domain.odc.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

public class CommonPermissionValidateService {

    private static final String[][] FIELDS = {{"adminorg", "行政组织"}, {"position", "岗位"}, {"job", "职位"}};

    private final List<DynamicObject> dataEntities;

    private final String entityNumber;

    private final long userId;

    public CommonPermissionValidateService(List<DynamicObject> dataEntities, String entityNumber, Object param, long userId) {
        this.dataEntities = dataEntities;
        this.entityNumber = entityNumber;
        this.userId = userId;
    }

    /** The error text for the record, or null when the user may use it. */
    public String validate(DynamicObject dataEntity, boolean evaluationJobIsCtr) {
        for (String[] field : Arrays.copyOf(FIELDS, evaluationJobIsCtr ? 3 : 2)) {
            DynamicObject value = dataEntity.getDynamicObject(field[0]);
            if (value != null && DataStore.query("perm_userdata", new QFilter[]{new QFilter("user", "=", userId),
                    new QFilter(field[0], "=", value.getPkValue())}, null).isEmpty()) {
                return "当前用户没有" + field[1] + "“" + value.getString("name") + "”的数据权限。";
            }
        }
        return null;
    }
}
