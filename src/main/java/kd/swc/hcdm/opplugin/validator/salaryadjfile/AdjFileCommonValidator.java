/*
 * Checks shared by save, submit, effect and again-effect of salary adjustment files: the
 * assignment the file holds as entered (new files included) must exist and be enabled, and the
 * file may not start before the first effective date of its salary system.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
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
        // 档案当前填写的任职
        Set<Long> empposorgrelIds = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            empposorgrelIds.add(dataEntity.getDataEntity().getLong("empposorgrel.id"));
        }
        DynamicObject[] enabledRels = new SWCDataServiceHelper("hrpi_empposorgrel").query("id",
            new QFilter[] {new QFilter("id", "in", empposorgrelIds), new QFilter("enable", "=", "1")});
        Set<Long> enabledIds = Arrays.stream(enabledRels).map(rel -> rel.getLong("id")).collect(Collectors.toSet());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject file = dataEntity.getDataEntity();
            String number = file.getString("number");
            if (!enabledIds.contains(file.getLong("empposorgrel.id"))) {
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
