/*
 * Checks the approval persons saved as a draft: the draft step groups the detail rows by the
 * person's salary adjustment file, so every person must reference one.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 定调薪明细暂存校验
 */
public class DecAdjSaveDraftValidator extends AbstractValidator {

    /**
     * Returns false, since each message already names the person's number.
     */
    @Override
    public boolean isAddBillNoForContent() {
        return Boolean.FALSE;
    }

    @Override
    public void validate() {
        String msgTpl = ResManager.loadKDString("%1$s（%2$s）：未关联定调薪档案。", "DecAdjSaveDraftValidator_0",
                "swc-hcdm-opplugin");
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject person = dataEntity.getDataEntity();
            if (person.getLong("adjfile.id") == 0) {
                this.addFatalErrorMessage(dataEntity,
                        String.format(msgTpl, person.getString("name"), person.getString("number")));
            }
        }
    }
}
