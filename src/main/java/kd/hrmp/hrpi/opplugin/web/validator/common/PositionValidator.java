/*
 * Runs a permission check over a batch of records and turns every message it returns into a fatal
 * error. One CommonPermissionValidateService is built from all records, the entity key and the
 * current user id. It is then asked about each record in turn, with evaluationJobIsCtr supplying a
 * per-record flag that subclasses can override.
 */
package kd.hrmp.hrpi.opplugin.web.validator.common;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.domain.odc.service.CommonPermissionValidateService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 岗位校验器
 *
 */
public class PositionValidator extends HRDataBaseValidator {

    public void validate() {
        List<DynamicObject> dys = Arrays.stream(this.getDataEntities())
            .map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());

        // The service is built once for the whole list, so every per-record call below shares the
        // same batch and user context.
        CommonPermissionValidateService validateService =
            new CommonPermissionValidateService(dys,this.getEntityKey(),null, RequestContext.get().getCurrUserId());
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String errMsg = validateService.validate(dataEntity, evaluationJobIsCtr(dataEntity));
            // A null or empty message means the record passed; any other text becomes a fatal
            // error on that record.
            if (!HRStringUtils.isEmpty(errMsg)) {

                this.addFatalErrorMessage(extendedDataEntity, errMsg);
            }
        }
    }

    /**
     * The default hook returns false for every record; an override changes only the flag handed to
     * the permission service.
     */
    protected boolean evaluationJobIsCtr(DynamicObject dataEntity){
        return false;
    }
}
