/*
 * Rejects a change to isprimary on rows already stored, by comparing each stored row's value with
 * the persisted record that has the same id. The persisted records are either handed in through
 * the constructor or queried by the batch's ids. New rows are never checked.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.application.service.IEmpPosOrgRelApplicationService;

public final class EmpPosOrgRelIsPrimaryValidator extends AbstractValidator {

    /**
     * Preloaded persisted records. With the no-argument constructor this stays null and validate
     * queries them instead. A supplied array must carry id and isprimary.
     */
    private DynamicObject[] empPosOrgRelDynamicObjects;

    private static final Log LOGGER = LogFactory.getLog(EmpPosOrgRelIsPrimaryValidator.class);

    public EmpPosOrgRelIsPrimaryValidator() {

    }

    public EmpPosOrgRelIsPrimaryValidator(DynamicObject[] empPosOrgRelDynamicObjects) {
        this.empPosOrgRelDynamicObjects = empPosOrgRelDynamicObjects;
    }

    @Override
    public Set<String> preparePropertys() {
        Set<String> fieldKeySet = super.preparePropertys();
        // Ensures isprimary is loaded on the rows being compared.
        fieldKeySet.add("isprimary");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        LOGGER.info("EmpPosOrgRelIsPrimaryValidator.validate");
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        DynamicObject[] empPosOrgRelDys = this.empPosOrgRelDynamicObjects;
        if (empPosOrgRelDys == null) {
            empPosOrgRelDys = this.queryEmpPosOrgRelDynamicObjectArray(extendedDataEntities);
        }
        Map<Long, DynamicObject> empPosOrgRelMap = Arrays.stream(empPosOrgRelDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (v1, v2) -> v1));
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // Only rows loaded from the database can have a persisted value to compare against.
            if (dataEntity.getDataEntityState().getFromDatabase()) {
                boolean isPrimary = dataEntity.getBoolean("isprimary");
                DynamicObject empPosOrgRel = empPosOrgRelMap.get(dataEntity.getLong("id"));
                // A row with no matching persisted record is not checked.
                if (empPosOrgRel != null) {
                    boolean originalIsPrimary = empPosOrgRel.getBoolean("isprimary");
                    if (isPrimary != originalIsPrimary) {
                        this.addFatalErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("主任职”字段不允许修改。", "EmpPosOrgRelIsPrimaryValidator_1", "hrmp-hrpi-opplugin", new Object[0]));
                    }
                }
            }
        }
    }

    /**
     * Queries by every id in the batch, including new rows, and selects only the fields needed for
     * the comparison.
     */
    private DynamicObject[] queryEmpPosOrgRelDynamicObjectArray(ExtendedDataEntity[] extendedDataEntities) {
        Set<Long> ids = Arrays.stream(extendedDataEntities).map(ExtendedDataEntity::getDataEntity)
                .map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        return IEmpPosOrgRelApplicationService.getInstance().queryOriginalArray("id,employee.id,assignment.id,isprimary",
                new QFilter[]{new QFilter("id", "in", ids)});
    }
}
