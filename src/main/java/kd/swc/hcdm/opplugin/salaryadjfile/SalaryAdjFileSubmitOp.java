/*
 * Submit hooks for salary adjustment records. The hooks load the fields the common checks need and
 * register only AdjFileCommonValidator. No work is done before, during or after the transaction.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.AdjFileCommonValidator;

/**
 * @Description 提交操作
 */
public class SalaryAdjFileSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds boid, bsed, bsled, status, person and the stdscm fields so they are loaded with the
        // submitted entities.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("bsled");
        fieldKeys.add("boid");
        fieldKeys.add("bsed");
        fieldKeys.add("status");
        fieldKeys.add("person.id");
        fieldKeys.add("person");
        fieldKeys.add("number");
        fieldKeys.add("empposorgrel");
        fieldKeys.add("empposorgrel.id");
        fieldKeys.add("stdscm.id");
        fieldKeys.add("stdscm.firstbsed");
        fieldKeys.add("personnumber");
    }

    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AdjFileCommonValidator());
    }

}
