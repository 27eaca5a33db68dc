/*
 * Stand-in for the host platform (not the real one): the base of the HR validators; its own
 * validate checks nothing.
 */
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class HRDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
        // the HR base adds no checks of its own
    }
}
