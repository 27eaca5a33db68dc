/*
 * Inherits PositionAndJobMustInputValidator unchanged, with no overrides.
 */
package kd.hrmp.hrpi.opplugin.web.assignment.validator;

import kd.hrmp.hrpi.opplugin.web.validator.common.PositionAndJobMustInputValidator;

public final class EmpPosOrgRelPositionAndJobMustInputValidator extends PositionAndJobMustInputValidator {
}
