/*
 * Checks shared by save, submit, effect and again-effect of salary adjustment files: the file's
 * linked assignment must still be enabled (files already stored are asked for by id), and the
 * file may not start before the first effective date of its salary system.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 定调薪档案通用校验
 */
public class AdjFileCommonValidator extends AbstractValidator {

    /**
     * Each message already names the file number.
     */
    @Override
    public boolean isAddBillNoForContent() {
        return Boolean.FALSE;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // 新建（尚无id）的档案未入库，不查任职可用性
        List<Long> fileIds = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            long fileId = dataEntity.getDataEntity().getLong("id");
            if (fileId > 0) {
                fileIds.add(fileId);
            }
        }
        AdjFileApplicationService service = DomainFactory.getInstance(AdjFileApplicationService.class);
        Map<Long, Boolean> availableMap = service.checkEmpposorgrelAvailable(fileIds);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject file = dataEntity.getDataEntity();
            String number = file.getString("number");
            long fileId = file.getLong("id");
            if (fileId > 0 && !availableMap.getOrDefault(fileId, Boolean.FALSE)) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("档案编号(%1$s)：档案关联任职已废弃，请调整档案基本信息。",
                    "AdjFileCommonValidator_0", "swc-hcdm-opplugin", number));
            }
            Date bsed = file.getDate("bsed");
            Date firstBsed = file.getDate("stdscm.firstbsed");
            if (bsed != null && firstBsed != null && bsed.before(firstBsed)) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("档案编号(%1$s)：生效日期不能早于薪酬体系的首次生效日期（%2$s）。",
                    "AdjFileCommonValidator_1", "swc-hcdm-opplugin", number, SWCDateTimeUtils.format(firstBsed, "yyyy-MM-dd")));
            }
        }
    }
}
