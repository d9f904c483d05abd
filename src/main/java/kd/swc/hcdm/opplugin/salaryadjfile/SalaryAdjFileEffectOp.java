/*
 * Activation and audit hooks for salary adjustment records. Once the common and certificate
 * validators pass, the end of the transaction syncs linked personnel files for the record ids. It
 * also recalculates certificates for each record's person. This plugin changes no status and does
 * no extra save. Afterwards a success message is shown, worded for audit when the operation key is
 * "audit".
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCertValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCommonValidator;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Description 生效操作
 */
public class SalaryAdjFileEffectOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds the fields the validators and end-of-transaction steps read, including person.id,
        // so they are loaded with the entities.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("status");
        fieldKeys.add("person");
        fieldKeys.add("person.id");
        fieldKeys.add("empposorgrel");
        fieldKeys.add("empposorgrel.id");
        fieldKeys.add("number");
        fieldKeys.add("stdscm.id");
        fieldKeys.add("stdscm.firstbsed");
        fieldKeys.add("personnumber");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AdjFileCommonValidator());
        args.addValidator(new AdjFileCertValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();

        // Record ids go into a set, so a repeated id is synced once. The person ids collected
        // below form a list and can repeat.
        Set<Long> idSet = Arrays.asList(dataEntities).stream().map(object -> object.getLong("id")).collect(Collectors.toSet());
        // 生效后同步人事档案
        AdjFilePersonHelper.syncAdjFilePerson(idSet);
        List<Long> pIds = Arrays.stream(args.getDataEntities()).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        AdjFileCertCommonHelper.calPersonCertByPersonId(pIds);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // 增加一个提示信息
        String preMsg = ResManager.loadKDString("生效成功。", "SalaryAdjFileEffectOp_1", "swc-hcdm-opplugin");
        // Any key other than "audit" keeps the generic activation message.
        if (SWCStringUtils.equals(args.getOperationKey(), "audit")) {
            preMsg = ResManager.loadKDString("审核成功。", "SalaryAdjFileEffectOp_2", "swc-hcdm-opplugin");
        }
        this.getOperationResult().setMessage(preMsg);
        this.getOperationResult().setShowMessage(true);
    }

}
