/*
 * Save operation plugin for the adjust-salary sync field map. It adds number, name and the group's
 * name and number to the loaded fields, then registers AdjSalarySynFieldMapValidator, so the
 * validator can read those fields on each saved record.
 */
package kd.swc.hcdm.opplugin.adjsalarysyn;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.swc.hcdm.opplugin.validator.adjsalarysyn.AdjSalarySynFieldMapValidator;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

/**
 * 调薪方案同步字段映射保存操作插件
 */
public class AdjSalarySynFieldMapSaveOp extends SWCCoreBaseBillOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // 编号
        fieldKeys.add("number");
        // 名称
        fieldKeys.add("name");
        // 分组名称
        fieldKeys.add("group.name");
        // 分组编码
        fieldKeys.add("group.number");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AdjSalarySynFieldMapValidator());
    }
}
