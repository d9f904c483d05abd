/*
 * Check of the again-effect operation of salary adjustment files: only expired files (status "D")
 * may take effect again.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 定调薪档案二次生效校验
 */
public class SalaryAdjFileAgainEffectValidator extends AbstractValidator {

    /**
     * Each message already names the file number.
     */
    @Override
    public boolean isAddBillNoForContent() {
        return Boolean.FALSE;
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject file = dataEntity.getDataEntity();
            if (!SWCStringUtils.equals(file.getString("status"), "D")) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("档案编号(%1$s)：只有已失效的档案允许二次生效。",
                    "SalaryAdjFileAgainEffectValidator_0", "swc-hcdm-opplugin", file.getString("number")));
            }
        }
    }
}
