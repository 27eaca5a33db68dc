/*
 * Declares position_id and adminorg_id as needed fields, but validate only writes a start and an
 * end log line and adds no message, so every record passes.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import java.util.Set;

import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 任免信息异动校验 - 岗位与行政组织，当前仅记录日志
 */
public final class AptRmvRelPositionUnderAdminOrgValidator extends AbstractValidator {
    private static final Log LOGGER = LogFactory.getLog(AptRmvRelPositionUnderAdminOrgValidator.class);

    @Override
    public Set<String> preparePropertys() {
        final Set<String> fieldKeySet = super.preparePropertys();
        fieldKeySet.add("position_id");
        fieldKeySet.add("adminorg_id");
        return fieldKeySet;
    }

    @Override
    public void validate() {
        LOGGER.info("AptRmvRelPositionUnderAdminOrgValidator start");
        LOGGER.info("AptRmvRelPositionUnderAdminOrgValidator end");
    }
}
