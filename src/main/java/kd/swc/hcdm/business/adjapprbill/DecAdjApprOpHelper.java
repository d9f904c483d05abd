/*
 * Operation helpers of the approval persons. supplyAndCalculateRelaInfo fills, on the detail rows
 * grouped by file, the pre* fields from the file's latest salary adjustment record of the row's
 * item (setLastAdjInfo) and amountlogic from amount and exchange rate (calAmountLogic).
 * getExRateChangedRowFromDb finds the persons whose stored exchange rate no longer matches the rate
 * of the bill's rate table and date.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 定调薪申请单操作
 */
public class DecAdjApprOpHelper {

    private static Log logger = LogFactory.getLog(DecAdjApprOpHelper.class);

    /**
     * 补充明细行的上次定调薪信息并计算换算后金额
     */
    public static void supplyAndCalculateRelaInfo(Map<Long, List<DynamicObject>> flatStruct, String invokeType) {
        logger.info("DecAdjApprOpHelper.supplyAndCalculateRelaInfo invokeType:{}, files:{}", invokeType,
                flatStruct.keySet());
        Map<Long, Map<Long, DynamicObject>> lastAdjRecords = getLastAdjRecords(flatStruct.keySet());
        DecAdjApprOpHelper opHelper = new DecAdjApprOpHelper();
        flatStruct.forEach((adjFileId, entryObjs) -> {
            Map<Long, DynamicObject> matMap = lastAdjRecords.getOrDefault(adjFileId, Collections.emptyMap());
            for (DynamicObject entryObj : entryObjs) {
                opHelper.setLastAdjInfo(entryObj, matMap);
                BigDecimal amount = entryObj.getBigDecimal("amount");
                if (amount != null) {
                    opHelper.calAmountLogic(entryObj, amount);
                }
            }
        });
    }

    /**
     * 档案id -> 定调薪项目id -> 该项目生效日期最晚的定调薪记录
     */
    private static Map<Long, Map<Long, DynamicObject>> getLastAdjRecords(Set<Long> adjFileIds) {
        Map<Long, Map<Long, DynamicObject>> lastAdjRecords = new HashMap<>(16);
        DynamicObject[] records = new SWCDataServiceHelper("hcdm_salaryadjrecord").query(
                "id,adjfile,standarditem,bsed,salarystd,grade,rank,currency,amount,frequency,salarypercent,"
                        + "salaryseeprate,amountstdrange",
                new QFilter[] {new QFilter("adjfile.id", "in", adjFileIds)});
        for (DynamicObject record : records) {
            Date bsed = record.getDate("bsed");
            if (bsed == null) {
                continue;
            }
            lastAdjRecords.computeIfAbsent(record.getLong("adjfile.id"), key -> new HashMap<>(16))
                    .merge(record.getLong("standarditem.id"), record,
                            (last, other) -> other.getDate("bsed").after(last.getDate("bsed")) ? other : last);
        }
        return lastAdjRecords;
    }

    /**
     * 查询汇率发生变化的人员行：明细行的源币种与币种不同、单据指定了汇率表，且按单据汇率日期现在取到的汇率与明细行保存的汇率不同
     */
    public static DynamicObjectCollection getExRateChangedRowFromDb(DynamicObject bill, AdjAttributionType type,
                                                                    DynamicObject[] adjApprPersons) {
        DynamicObjectCollection changedRows = new DynamicObjectCollection();
        long excTableId = bill.getLong("exctable.id");
        if (excTableId == 0) {
            return changedRows;
        }
        Date rateDate = bill.getDate("exchangeratedate");
        BillExRateManager rateManager = new BillExRateManager();
        for (DynamicObject adjApprPerson : adjApprPersons) {
            for (DynamicObject entry : adjApprPerson.getDynamicObjectCollection("entryentity")) {
                DynamicObject currency = entry.getDynamicObject("currency");
                // 定薪取薪酬标准币种，调薪优先取调整前币种
                DynamicObject sourceCurrency = entry.getDynamicObject("salarystd.currency");
                if (AdjAttributionType.DECATTRTYPE != type && entry.getDynamicObject("precurrency") != null) {
                    sourceCurrency = entry.getDynamicObject("precurrency");
                }
                if (currency == null || sourceCurrency == null
                        || currency.getLong("id") == sourceCurrency.getLong("id")) {
                    continue;
                }
                ExchangeRateInfo rateInfo = rateManager.getExRate(new ExRateKey(currency.getLong("id"),
                        sourceCurrency.getLong("id"), rateDate.getTime(), excTableId));
                BigDecimal exRateValue = entry.getBigDecimal("exratevalue");
                if (rateInfo != null && (exRateValue == null || rateInfo.getExchangeRate().compareTo(exRateValue) != 0)) {
                    changedRows.add(adjApprPerson);
                    break;
                }
            }
        }
        return changedRows;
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
