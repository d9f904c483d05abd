/*
 * During the "savedraft" operation, saves only the detail rows the caller reports as changed. The
 * option "changeEntryRowIndex" carries a JSON set of zero-based row indexes. Each row's one-based
 * seq is matched against that set, and the matching rows go to DecAdjApprGridHelper in one call
 * per data entity.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

import org.apache.commons.lang3.StringUtils;

/**
 * 调薪申请单保存
 */
public class DecAdjSaveDraftOp extends SWCCoreBaseBillOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operationKey = args.getOperationKey();
        // Any other operation key matches no case and does nothing here.
        switch (operationKey) {
            case "savedraft":
                // 只保存有变更的分录行
                DynamicObject[] dataEntities = args.getDataEntities();
                for (DynamicObject dataEntity : dataEntities) {
                    DynamicObjectCollection adjPersonEntryObjs =
                            dataEntity.getDynamicObjectCollection("adjapprdetailentry");
                    // If this variable is null or empty, the hook saves no rows for this entity.
                    String changedEntryRowIndexes = this.getOption().getVariableValue("changeEntryRowIndex", null);
                    if (StringUtils.isNotEmpty(changedEntryRowIndexes)) {
                        Set<Integer> changedEntryRowIndexSet = JSON.parseObject(changedEntryRowIndexes,
                                new TypeReference<Set<Integer>>() {
                                }, Feature.OrderedField);
                        List<DynamicObject> adjPersonEntryObjList = adjPersonEntryObjs.stream()
                                .filter(obj -> changedEntryRowIndexSet.contains(obj.getInt("seq") - 1))
                                .collect(Collectors.toList());
                        DecAdjApprGridHelper.saveAdjApprChangedEntryRowsNew(adjPersonEntryObjList);
                    }
                }
                break;
        }

    }
}
