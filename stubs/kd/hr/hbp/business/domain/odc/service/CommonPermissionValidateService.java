/*
 * Stand-in for the host platform (not the real one): the host's permission check of the position,
 * job and organisation on records, a service of another system. This plain stand-in grants the
 * current user every record: validate answers no message.
 */
package kd.hr.hbp.business.domain.odc.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class CommonPermissionValidateService {

    public CommonPermissionValidateService(List<DynamicObject> dataEntities, String entityNumber, Object param, long userId) {
    }

    /** The error text for the record, or null when the user may use it. */
    public String validate(DynamicObject dataEntity, boolean evaluationJobIsCtr) {
        return null;
    }
}
