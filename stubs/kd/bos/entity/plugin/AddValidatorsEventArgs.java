/*
 * Stand-in for the platform's AddValidatorsEventArgs: the validators a plug-in adds to the operation.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.OperationArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * Added validators are only appended to a list, returned as is.
 */
public class AddValidatorsEventArgs extends OperationArgs {

    private final List<AbstractValidator> validators = new ArrayList<>();

    public AddValidatorsEventArgs(String operationKey, DynamicObject[] dataEntities) {
        super(operationKey, dataEntities);
    }

    public void addValidator(AbstractValidator validator) {
        validators.add(validator);
    }

    public List<AbstractValidator> getValidators() {
        return validators;
    }
}
