/*
 * Stand-in for the platform's salary-cloud validator base: nothing of its own.
 */
package kd.swc.hsbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class SWCDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
