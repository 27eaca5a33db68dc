/*
 * For each record being saved, asks IEmpSupRelDomainService for existing report relations that
 * overlap it. If any exist, it attaches one warning that lists every overlap and ends by asking
 * the user to confirm. Because this is a warning and not an error, the user can still go on, and
 * the confirmation text says the existing relations will be overwritten on save.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.layering;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.business.domain.assigment.service.IEmpSupRelDomainService;
import kd.hrmp.hrpi.common.util.DateUtil;

/**
 * 保存校验，校验员工汇报关系是否有重叠。
 */
public final class EmpSupRelOverlapValidator extends AbstractHRBizRuleBaseValidator {

    private static final Log LOGGER = LogFactory.getLog(EmpSupRelOverlapValidator.class);

    /**
     * 准备属性,设置依赖字段
     *
     * @return 依赖字段集合
     */
    @Override
    public Set<String> preparePropertys() {
        // These fields are loaded because the overlap lookup in validate() receives the whole
        // entity and not single values.
        Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("startdate");
        fieldKeySet.add("enddate");
        fieldKeySet.add("reporttype");
        fieldKeySet.add("superiorempposorgrel");
        fieldKeySet.add("empposorgrel");
        fieldKeySet.add("assignment");
        return fieldKeySet;
    }


    /**
     * 业务校验
     */
    @Override
    public void validate() {
        //获取当前进行业务校验的实体信息
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject empSupRel = extendedDataEntity.getDataEntity();
            //获取与当前员工汇报关系重叠的员工汇报关系
            DynamicObject[] overlapEmpSupRels= IEmpSupRelDomainService.getInstance().getOverlapEmpSupRel(empSupRel);
            // An empty array means no conflict and no message. The service is called once per
            // record, not once for the batch.
            if (overlapEmpSupRels.length > 0) {
                String reportTypeName = empSupRel.getString("reporttype.name");
                // 校验时 以字符串的形式提示
                StringBuilder sb = new StringBuilder();
                for (DynamicObject overlapEmpSupRel : overlapEmpSupRels) {
                    String startDate = DateUtil.formatDate(overlapEmpSupRel.getDate("startdate"));
                    String endDate = DateUtil.formatDate(overlapEmpSupRel.getDate("enddate"));
                    String superiorName = overlapEmpSupRel.getString("superiorempposorgrel.employee.name");
                    // When the record's report type name is empty, the text leaves the report type
                    // out; otherwise it names it. Both variants start with the overlapping
                    // relation's formatted date range and the superior employee's name.
                    String msg = HRStringUtils.isEmpty(reportTypeName)
                            ? ResManager.loadKDString("%1$s~%2$s：已存在汇报上级“%3$s”。",
                            "EmpSupRelOverlapValidator_0", "hrmp-hrpi-opplugin", startDate, endDate, superiorName)
                            : ResManager.loadKDString("%1$s~%2$s：已存在“%3$s”汇报上级“%4$s”。",
                            "EmpSupRelOverlapValidator_1", "hrmp-hrpi-opplugin", startDate, endDate, reportTypeName, superiorName);
                    // Each overlap becomes its own line, so three overlaps give three lines
                    // followed by the confirmation question.
                    sb.append(msg);
                    sb.append("\n");
                }
                if (sb.length() > 0) {
                    addWarningMessage(extendedDataEntity, sb.append(ResManager.loadKDString("保存后会覆盖原汇报关系，确定保存？", "EmpSupRelOverlapValidator_2", "hrmp-hrpi-opplugin")).toString());
                }
            }
        }
    }
}
