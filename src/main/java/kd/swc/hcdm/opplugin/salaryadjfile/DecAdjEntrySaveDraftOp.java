/*
 * Operation hooks for saving adjustment-approval detail entries as a draft. When the "invokeType"
 * option is "excelImport", both validation and the pre-transaction recalculation are skipped. In
 * every other case, the submitted entities are first turned into a flat structure keyed by Long.
 * That structure is then handed to DecAdjApprOpHelper together with invokeType. Three helpers each
 * work on a single detail entry: one fills grade and rank from standard-match results, one derives
 * amountlogic from amount and exchange rate, and one copies the previous adjustment's values into
 * the pre* fields.
 */
package kd.swc.hcdm.opplugin.salaryadjfile;

import java.math.BigDecimal;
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
import org.apache.commons.lang3.ObjectUtils;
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
            DetailFlatStructureService detailFlatStructureHelper = new DetailFlatStructureService();
            Map<Long, List<DynamicObject>> flatStructFromDb = detailFlatStructureHelper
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

    /**
     * 按汇率将金额换算后写入amountlogic，无汇率时直接使用原金额
     * @param entryObj
     * @param amount
     */
    private void calAmountLogic(DynamicObject entryObj, BigDecimal amount){
        // Rounding uses mode 4 (BigDecimal.ROUND_HALF_UP) at the currency's amount precision. With
        // quotetype true the amount is multiplied by the rate, otherwise it is divided. Example:
        // amount 100, rate 7.1234 and precision 2 give 712.34 or 14.04.
        int currencyScale = entryObj.getInt("currency.amtprecision");
        BigDecimal exrateValue = entryObj.getBigDecimal("exratevalue");
        boolean quoteType = entryObj.getBoolean("quotetype");

        // A null or zero rate stores the raw amount unscaled, which also keeps the divide branch
        // from dividing by zero.
        if (exrateValue != null && exrateValue.compareTo(BigDecimal.ZERO)!=0){
            if (quoteType){
                BigDecimal logicAmount = amount.multiply(exrateValue).setScale(currencyScale,4);
                entryObj.set("amountlogic", logicAmount);
            } else {
                BigDecimal logicAmount = amount.divide(exrateValue,currencyScale,4);
                entryObj.set("amountlogic", logicAmount);
            }
        } else {
            entryObj.set("amountlogic", amount);
        }
    }

    /**
     * Fills the entry's pre* fields from the last adjustment record found in matMap under the
     * entry's standard item id. If matMap has no record for that id, the entry is left unchanged.
     * Referenced objects, amounts, percentages and the amountstdrange string are copied as read.
     */
    public void setLastAdjInfo(DynamicObject entryObj, Map<Long, DynamicObject> matMap) {
        long stdItemId = entryObj.getLong("standarditem.id");
        DynamicObject lastInfo = matMap.get(stdItemId);
        if (ObjectUtils.isEmpty(lastInfo)) {
            return;
        }
        entryObj.set("presalarystd", lastInfo.getDynamicObject("salarystd"));
        entryObj.set("pregrade", lastInfo.getDynamicObject("grade"));
        entryObj.set("prerank", lastInfo.getDynamicObject("rank"));
        entryObj.set("precurrency", lastInfo.getDynamicObject("currency"));
        entryObj.set("presalary", lastInfo.getBigDecimal("amount"));
        entryObj.set("prefrequency", lastInfo.getDynamicObject("frequency"));
        entryObj.set("presalarypercent", lastInfo.getBigDecimal("salarypercent"));
        entryObj.set("presalaryseeprate", lastInfo.getBigDecimal("salaryseeprate"));
        entryObj.set("preamountstdrange", lastInfo.getString("amountstdrange"));
    }
}
