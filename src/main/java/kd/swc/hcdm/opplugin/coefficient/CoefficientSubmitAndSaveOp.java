/*
 * Save and submit operation plugin for coefficient records. It loads the coefficient table and its
 * id, plus number, name and boid, which CoefficientSubmitAndSaveValidator reads, then registers
 * that validator.
 */
package kd.swc.hcdm.opplugin.coefficient;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

public class CoefficientSubmitAndSaveOp extends AbstractOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();
		//系数表的id
		fieldKeys.add("coefficienttab.id");
		// 系数表
		fieldKeys.add("coefficienttab");
		// 编号
		fieldKeys.add("number");
		// 名称
		fieldKeys.add("name");
		// Boid
		fieldKeys.add("boid");
	}
	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		args.addValidator(new CoefficientSubmitAndSaveValidator());
	}

}
