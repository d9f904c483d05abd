/*
 * Save hooks for salary adjustment records. Before the transaction, person name and number are
 * filled in. At the end of the transaction, certificates are recalculated for the person of every
 * saved record. After the transaction, linked personnel files are synced, but only for API calls
 * that pass status "C". Common, save-specific and certificate validators are registered in that
 * order.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.salaryadjfile.AdjFilePersonHelper;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCertValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCommonValidator;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileSaveOpValidator;

/**
 * @Description 保存操作
 */
public class SalaryAdjFileSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Lists every field the validators and hooks read, including org.id and country.id, so
        // they are loaded with the entities.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("boid");
        fieldKeys.add("bsed");
        fieldKeys.add("status");
        fieldKeys.add("salaystructure.id");
        fieldKeys.add("person.id");
        fieldKeys.add("depemp.id");
        fieldKeys.add("person");
        fieldKeys.add("number");
        fieldKeys.add("empposorgrel");
        fieldKeys.add("empposorgrel.id");
        fieldKeys.add("stdscm.id");
        fieldKeys.add("stdscm.firstbsed");
        fieldKeys.add("org.id");
        fieldKeys.add("country.id");
        fieldKeys.add("personnumber");
    }

    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AdjFileCommonValidator());
        args.addValidator(new AdjFileSaveOpValidator());
        args.addValidator(new AdjFileCertValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        // Base handling runs before the certificate recalculation.
        super.endOperationTransaction(args);
        List<Long> pIds =
                Arrays.stream(args.getDataEntities()).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        AdjFileCertCommonHelper.calPersonCertByPersonId(pIds);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        AdjFileApplicationService adjFileApplicationService = DomainFactory
            .getInstance(AdjFileApplicationService.class);
        adjFileApplicationService.completePersonNameNumber(args.getDataEntities());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        // 仅API调用且状态为C时同步
        Map<String, String> variablesMap = this.getOption().getVariables();
        // Both are plain option strings compared exactly: isfromapiservice must be "true" and
        // status must be "C". For example, "TRUE", status "B" or a missing key (which reads as
        // null) all skip the sync. This status is the option variable, not the record's status
        // field.
        String isFromApiService = variablesMap.get("isfromapiservice");
        String statusParam = variablesMap.get("status");
        Set<Long> idSet = Arrays.stream(args.getDataEntities()).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        if ("true".equals(isFromApiService) && "C".equals(statusParam)) {
            // 生效后同步人事档案
            AdjFilePersonHelper.syncAdjFilePerson(idSet);
        }
    }

}
