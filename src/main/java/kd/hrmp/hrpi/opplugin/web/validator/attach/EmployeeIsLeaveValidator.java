/*
 * Adds an error to each record whose tutor has no current employment relation, or whose current
 * relation has ishired false. Records without a tutor pass untouched. Each tutor costs one query
 * through IEmpEntRelDomainService.
 */
package kd.hrmp.hrpi.opplugin.web.validator.attach;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrpi.business.domain.employee.service.IEmpEntRelDomainService;
import kd.hrmp.hrpi.common.util.HRPIDynamicObjectUtil;

/**
 * 校验导师是否离职
 */
public final class EmployeeIsLeaveValidator extends AbstractValidator {
    private static final Log LOGGER = LogFactory.getLog(EmployeeIsLeaveValidator.class);

    @Override
    public Set<String> preparePropertys() {
        // Extends the set from the base class instead of replacing it, so the parent's requested
        // fields stay loaded.
        Set<String> fields = super.preparePropertys();
        fields.add("tutor");
        return fields;
    }

    @Override
    public void validate() {
        LOGGER.info("EmployeeIsLeaveValidator start...");
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        if (ObjectUtils.isEmpty(extendedDataEntities)) {
            return;
        }
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // An empty tutor is not an error here; such records skip the lookup entirely.
            if (null == dataEntity.get("tutor")) {
                continue;
            }
            // 判断该导师是否离职
            long tutorId = HRPIDynamicObjectUtil.getBasicDataValue(dataEntity,"tutor");
            // Restricting to iscurrentdata keeps only the relation row now in force, so older rows
            // of the same person do not affect the result.
            QFilter empEntRelQFilter = new QFilter("employee", "=", tutorId).and(new QFilter("iscurrentdata", "=", Boolean.TRUE));
            DynamicObject empEntRelDy = IEmpEntRelDomainService.getInstance().queryOne("id,ishired", new QFilter[]{empEntRelQFilter});
            // A missing current row also counts as left: tutor 1001 with no current row, or with a
            // current row where ishired is false, gets the same message.
            if (null == empEntRelDy || !empEntRelDy.getBoolean("ishired")) {
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("导师已离职，请修改导师信息。", "EmployeeIsLeaveValidator_0", "hrmp-hrpi-opplugin"));
            }
        }
    }

}
