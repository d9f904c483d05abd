/*
 * Operation hooks for saving adjustment-approval detail entries as a draft. When the "invokeType"
 * option is "excelImport", both validation and the pre-transaction recalculation are skipped. In
 * every other case, the submitted entities are first turned into a flat structure keyed by Long.
 * That structure is then handed to DecAdjApprOpHelper together with invokeType, which copies the
 * previous adjustment's values into each detail entry's pre* fields and derives amountlogic from
 * amount and exchange rate. The helper left here fills grade and rank from standard-match results;
 * nothing calls it.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprOpHelper;
import kd.swc.hcdm.business.adjapprbill.flatstructure.DetailFlatStructureService;
import kd.swc.hcdm.opplugin.validator.salaryadjfile.DecAdjSaveDraftValidator;
import kd.swc.hsbp.opplugin.web.SWCCoreBaseBillOp;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class DecAdjEntrySaveDraftOp extends SWCCoreBaseBillOp {

    private static Log logger = LogFactory.getLog(DecAdjEntrySaveDraftOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys();
    }

    public void onAddValidators(AddValidatorsEventArgs args) {
        String invokeType = this.getOption().getVariableValue("invokeType", "");

        logger.info("DecAdjSaveDraftOp.onAddValidators invokeType:{}", invokeType);

        // A blank invokeType, which is also the default, adds DecAdjSaveDraftValidator. So does
        // any other value except the exact string "excelImport".
        if (!StringUtils.isNotBlank(invokeType) || !invokeType.equals("excelImport")) {
            args.addValidator(new DecAdjSaveDraftValidator());
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        // The "" default keeps invokeType non-null, so the equals check below cannot throw.
        String invokeType = this.getOption().getVariableValue("invokeType", "");
        DynamicObject[] personDynams = args.getDataEntities();

        // A null or empty entity array leaves nothing to flatten, so the method returns before the
        // service is built.
        if (ArrayUtils.isEmpty(personDynams)) {
            return;
        }
        // Excel imports skip the flat-structure conversion and the related-info calculation
        // entirely.
        if (!invokeType.equals("excelImport")) {
            DetailFlatStructureService detailFlatStructureService = new DetailFlatStructureService();
            Map<Long, List<DynamicObject>> flatStructFromDb = detailFlatStructureService
                .convertAdjPersonObjToFlatStructureWithMap(personDynams);
            // The helper receives the whole map in one call, along with the same invokeType that
            // chose this branch.
            DecAdjApprOpHelper.supplyAndCalculateRelaInfo(flatStructFromDb, invokeType);
        }
    }

    /**
     * 当人员调整后的岗位级别的职级id未维护，需要补充取值
     * @param matchStdResult
     * @param adjFileId
     * @param entryObj
     */
    private void doSetGradeAndRank(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult, Long adjFileId, DynamicObject entryObj) {
        // Grade and rank are overwritten only when three conditions hold: the adjustment file has
        // a non-empty match map, ismatchgraderank is anything but "1" (null included), and
        // matchstrategy is non-empty. The match result is then picked by the entry's standard item
        // id.
        String isMatchGradeRank = entryObj.getString("ismatchgraderank");
        String matchStrategy = entryObj.getString("matchstrategy");
        if (MapUtils.isNotEmpty(matchStdResult.get(adjFileId)) && !"1".equals(isMatchGradeRank) && StringUtils.isNotEmpty(matchStrategy)) {
            Long standardItemId = entryObj.getLong("standarditem.id");
            SalaryStdMatchResultNew salaryStdMatchResult = matchStdResult.get(adjFileId).get(standardItemId);
            Long gradeId = salaryStdMatchResult.getGradeId();
            Long rankId = salaryStdMatchResult.getRankId();
            entryObj.set("grade", gradeId);
            entryObj.set("rank", rankId);
        }
    }
}
