/*
 * For each bill, reads the attribution type from the adjustment reason and runs two header checks.
 * It then loads the bill's person rows 500 at a time and runs a fixed sequence of row checks on
 * every batch. Each check first asks the inherited needValidateByOpkeyAndBillStatusNew gate,
 * passing its own key, the bill status and the isdraft flag. Problems found become deduplicated
 * fatal messages on the bill. Soft over-standard warnings are gathered across batches into the
 * inherited checkIsOverStandardException wrapper, and validate throws an interaction exception
 * only after every bill is checked, so the client can ask the user to confirm.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapprbill.BillExRateManager;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprValidateHelper;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.adjapprbill.enums.ExcessControlEnum;
import kd.swc.hcdm.business.adjapprbill.matchbsed.ShowMatchTipHelper;
import kd.swc.hcdm.business.adjapprbill.matchbsed.ShowMatchTipVo;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.opplugin.validator.InteractionExceptionWrapper;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.common.util.SWCInteDateTimeUtil;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Inherits from DecAdjApprBaseValidator and its hierarchy. From there come the check gate, the
 * application services, the two interaction wrappers, the sponsor key and the row checks that
 * validateDecAdjEntity calls but that are not defined in this class.
 */
public class AdjApprovalSaveValidator extends DecAdjApprBaseValidator {

    private static final String NOT_CHOOSE_ADJSCM = "0";

    /**
     * Metadata of hcdm_adjapprperson. It is loaded on first use by getAdjPersonEntityType and
     * reused for every later batch.
     */
    private MainEntityType adjPersonEntityType;

    /**
     * A single exchange-rate manager per validator instance, shared by checkExRateDataNotSet
     * across all rows, batches and bills.
     */
    private BillExRateManager rateManager = new BillExRateManager();

    /**
     * Maps a field configuration id to the field numbers that configuration marks as must-input.
     * getMustInputFieldFromCfg creates and fills it lazily, so each configuration is read at most
     * once per validator instance.
     */
    private Map<Long, List<String>> mustInputFields;

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        //遍历DataEntity,执行校验
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            //归因
            String attributionTypeStr = dataEntity.getDataEntity().getString("salaryadjrsn.attributiontype");
            // The code may be empty or unknown; whatever getByCode returns is passed unchanged to
            // every check for this bill.
            AdjAttributionType adjAttributionType = AdjAttributionType.getByCode(attributionTypeStr);
            this.validateDecAdjEntity(dataEntity, adjAttributionType);
        }
        // The prompt is raised only after all bills are validated, only when the operation holds a
        // single bill, and only if that bill is not among the failed entities; with several bills
        // the soft warnings produce no prompt. The over-standard prompt is thrown first, so when
        // both wrappers are set only that one is raised in this pass.
        if (checkIsOverStandardException != null
                && dataEntities.length == 1 && !getFalseDataEntities().contains(dataEntities[0])) {
            throw completeInteractionMsg(checkIsOverStandardException);
        }
        if (checkExRateChangedException != null
                && dataEntities.length == 1 && !getFalseDataEntities().contains(dataEntities[0])) {
            throw completeInteractionMsg(checkExRateChangedException);
        }
    }


    private void validateDecAdjEntity(ExtendedDataEntity dataEntity, AdjAttributionType attributionType) {
        this.getOperateKey();
        //校验数据中心
        if (this.validateCountry(dataEntity)) {
            return;
        }
        //校验审批配置和操作方式是否一致
        this.checkOperationWithScm(dataEntity);
        // Runs once per bill on header data, like checkOperationWithScm, before any person rows
        // are loaded.
        this.checkHasPersonNew(dataEntity,attributionType);
        //批量获取，并分批校验
        List<Long> allAdjApprPersonId = getAllAdjApprPersonId(dataEntity.getDataEntity());
        // Person rows are checked in slices of 500 ids; for example 1,200 ids are processed as
        // batches of 500, 500 and 200. Messages from all batches accumulate on the same bill.
        ListUtils.partition(allAdjApprPersonId, BATCH_SIZE).forEach(list -> {
            // Each batch is loaded by the bill id plus that batch's person ids, together with
            // their entryentity rows, which every check below walks.
            DynamicObject[] adjApprPersonData = DecAdjApprGridHelper
                    .getAdjApprPersonDataWithOrder(dataEntity.getDataEntity().getLong("id"), list);
            if (adjApprPersonData == null || adjApprPersonData.length == 0) {
                // Returning from the lambda skips only this batch; later batches are still
                // checked.
                return;
            }

            // The checks defined in this class only add messages and never stop the sequence, so
            // later checks still run on a batch that already failed an earlier one.
            this.checkEntryRowMustInput(dataEntity, adjApprPersonData, attributionType);
            this.checkMatchStdRange(dataEntity, adjApprPersonData);
            this.checkGradeOrRankIsEmpty(dataEntity, adjApprPersonData, attributionType);
            this.checkExRateDataNotSet(dataEntity, adjApprPersonData, attributionType);
            //【核心】检查定薪是否超标
            this.checkIsOverStandard(dataEntity, adjApprPersonData, attributionType);
            //检查档案关联任职是否可用
            this.checkEmpposorgrelAvailable(dataEntity, adjApprPersonData);
            //检查是否重复定调薪【核心】
            this.checkRepeatDecAdj(dataEntity, adjApprPersonData);
            //校验定调薪明细的基本信息:薪资项目重复
            this.checkStandardItemRepeat(dataEntity, adjApprPersonData);
            this.checkSalBsledDate(dataEntity, adjApprPersonData, attributionType);
            this.checkEffectiveDate(dataEntity, adjApprPersonData, attributionType);


            this.checkExRateChanged(dataEntity, attributionType, adjApprPersonData);
            this.checkCandidateExists(dataEntity, attributionType, adjApprPersonData);
            this.checkInitExists(dataEntity, adjApprPersonData);
        });

    }

    /**
     * Puts the wrapper's msgList, joined with <br/>, into the errorMsg parameter of the wrapped
     * interaction, so the warnings collected from every batch appear in one dialog; for example
     * tips A and B become A<br/>B. validate uses it for both the over-standard and the
     * exchange-rate wrapper.
     */
    private KDInteractionException completeInteractionMsg(InteractionExceptionWrapper exceptionWrapper) {

        List<String> msgList = (List<String>) exceptionWrapper.getCustomParam().get(INTERACTION_MSG);
        String msg = StringUtils.join(msgList, "<br/>");
        KDInteractionException exception = exceptionWrapper.getException();
        exception.getInteractionContext().getCustShowParameter().put("errorMsg", msg);

        return exception;
    }


    /**
     * Sorts each entry row's excess-control tip by the row's excesscontrol code. Tips whose code
     * is CANNOT_EXCCONTROL become fatal messages at once; all other tips are collected for a
     * single confirmation prompt that validate throws later.
     */
    private void checkIsOverStandard(ExtendedDataEntity dataEntity,
                                     DynamicObject[] adjApprPersonData,
                                     AdjAttributionType attributionType) {
        final String billStatus = dataEntity.getDataEntity().getString("billstatus");
        // Returns early when the inherited gate says this check does not apply to the current
        // operation, bill status and draft flag; every check below begins the same way.
        if (!needValidateByOpkeyAndBillStatusNew("checkIsOverStandard", billStatus, dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }

        List<String> excErrorMsgList = new ArrayList<String>(adjApprPersonData.length);
        String confirmTitle = ResManager.loadKDString("定调薪项目已超标准，是否继续？", "AdjApproveBillEdit_4", "swc-hcdm-formplugin");
        List<String> noExcErrorMsgList = new ArrayList<>(10);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            String name = adjPersonDyObj.getString("name");
            String number = adjPersonDyObj.getString("number");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for(DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {

                String excessControl = adjApprPersonEntryDyObj.getString("excesscontrol");
                String overStandardType = adjApprPersonEntryDyObj.getString("overstandardtype");
                String standardItemName = adjApprPersonEntryDyObj.getString("standarditem.name");
                String excessControlTip = CommonHcdmBizHelper.getExcessControlTip(excessControl, overStandardType, name, number, standardItemName);
                // An empty tip from the helper means there is nothing to report for this row.
                if (StringUtils.isEmpty(excessControlTip)) {
                    continue;
                }

                if (ExcessControlEnum.CANNOT_EXCCONTROL.getCode().equals(excessControl)) {
                    excErrorMsgList.add(excessControlTip);
                } else {
                    noExcErrorMsgList.add(excessControlTip);
                }

            }

        }

        // The same tip coming from several rows is reported once, in first-seen order.
        excErrorMsgList = excErrorMsgList.stream().distinct().collect(Collectors.toList());
        excErrorMsgList.forEach(errorMsg -> {
            addFatalErrorMessage(dataEntity, errorMsg);
        });

        //不可禁止超标
        if (getFalseDataEntities().contains(dataEntity)
                || !excErrorMsgList.isEmpty()
                || noExcErrorMsgList.size() < 1) {
            // No prompt is prepared when the bill is already among the failed entities, when this
            // batch found any hard excess, or when there are no soft tips. A hard excess therefore
            // drops this batch's soft warnings instead of mixing them into a dialog.
            return;
        }

        //超标警告
        String confirmResultString = this.getOption().getVariableValue("interactionconfirmresult", "");
        // The user's earlier answers arrive in the interactionconfirmresult option variable, keyed
        // by sponsor.
        InteractionConfirmResult confirmResult = InteractionConfirmResult.fromJsonString(confirmResultString);

        String result = confirmResult.getResults().get(CHECKISOVERSTANDARD_SPONSOR);

        // true: 审批页操作， false: 单据编辑页操作
        boolean approveWfPageFlag = getOption().tryGetVariableValue("approvewfpageflag", new RefObject<>());
        // An answer already recorded for CHECKISOVERSTANDARD_SPONSOR, or a call from the approval
        // page, means the warnings are not raised again.
        if (result != null || approveWfPageFlag) {
            return;
        }

        // The first batch or bill with warnings creates the wrapper with a null errorMsg, which
        // completeInteractionMsg fills in later. Later batches or bills append their tips to the
        // stored msgList.
        if (checkIsOverStandardException == null) {
            InteractionContext interactionContext = new InteractionContext();
            interactionContext.setCustShowFormId("hsbp_operationconfirm");
            interactionContext.getCustShowParameter().put("title", confirmTitle);
            interactionContext.getCustShowParameter().put("errorMsg", null);
            KDInteractionException exception = new KDInteractionException(CHECKISOVERSTANDARD_SPONSOR, interactionContext);
            checkIsOverStandardException =
                    new InteractionExceptionWrapper(exception);
            // The live list is stored rather than a copy, so the addAll calls on later batches
            // extend it.
            checkIsOverStandardException.getCustomParam().put(INTERACTION_MSG, noExcErrorMsgList);
        } else {
            List<String> msgList = (List<String>) checkIsOverStandardException.getCustomParam().get(INTERACTION_MSG);
            if (msgList != null) {
                msgList.addAll(noExcErrorMsgList);
            }
        }


    }


    /**
     * Returns the field numbers whose adjdetailfield.mustinput equals "1" in the bill's field
     * configuration, reading each configuration once. A bill without a configuration id above zero
     * gets an empty list.
     */
    private List<String> getMustInputFieldFromCfg(DynamicObject dataEntity) {
        long adjFieldCfgId = dataEntity.getLong("adjfieldcfg.id");
        if (adjFieldCfgId > 0) {
            if (mustInputFields == null) {
                mustInputFields = Maps.newHashMapWithExpectedSize(16);
            }
            if (!mustInputFields.containsKey(adjFieldCfgId)) {
                DynamicObject adjFieldCfgWithPerm = adjApprovalApplicationService.getAdjFieldCfgById(adjFieldCfgId);
                DynamicObjectCollection adjFieldCfgWithPermDetail = adjFieldCfgWithPerm.getDynamicObjectCollection("entryentity");
                List<String> mustInputFieldNumbers =
                        adjFieldCfgWithPermDetail.stream().filter(val -> StringUtils.equals(
                                val.getString("adjdetailfield.mustinput"), "1")).map(key -> key.getString("adjdetailfield.fieldnumber")).collect(
                                Collectors.toList());

                mustInputFields.put(adjFieldCfgId, mustInputFieldNumbers);
            }

            // A copy is returned, so fields the caller adds never change the cached list.
            return Lists.newArrayList(mustInputFields.get(adjFieldCfgId));
        }
        // callers add fields to the returned list, so it must be mutable
        return new ArrayList<>();
    }

    /**
     * Gathers the file ids referenced by every entry row of the batch and asks the file service
     * about all of them in one call. It then reports each person who has any row pointing to a
     * file the service did not mark available.
     */
    private void checkEmpposorgrelAvailable(ExtendedDataEntity dataEntity,
                                            DynamicObject[] adjApprPersonData) {
        final String billStatus = dataEntity.getDataEntity().getString("billstatus");
        if (!needValidateByOpkeyAndBillStatusNew("checkEmpposorgrelAvailable", billStatus, dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        List<Long> fileIds = Lists.newArrayListWithExpectedSize(adjApprPersonData.length);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            DynamicObjectCollection dyColl = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject entDy : dyColl) {
                long fileId = entDy.getLong("adjfilevent.id");
                // Rows without a file id are neither looked up nor reported.
                if (fileId > 0) {
                    fileIds.add(fileId);
                }
            }
        }
        Map<Long, Boolean> checkResult = fileApplicationService.checkEmpposorgrelAvailable(fileIds);
        String messageTpl = ResManager.loadKDString("工号（%1$s）：档案关联任职已废弃，请调整档案基本信息。",
                "DecAdjApprBaseValidator_16", "swc-hcdm-opplugin");
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            String number = adjPersonDyObj.getString("number");
            DynamicObjectCollection dyColl = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject entDy : dyColl) {
                long fileId = entDy.getLong("adjfilevent.id");
                // An id missing from the service result counts as unavailable.
                if (fileId > 0 && !checkResult.getOrDefault(fileId, Boolean.FALSE)) {
                    addFatalErrorMessage(dataEntity, String.format(Locale.ROOT, messageTpl, number));
                    // Stops at the first bad row, so each person gets at most one message.
                    break;
                }
            }
        }
    }

    /**
     * Reports rows that have both a salary standard and a standard item but a blank salargrel. The
     * tip is built from the person's file number, employee number, name and the item name.
     */
    private void checkMatchStdRange(ExtendedDataEntity dataEntity,
                                    DynamicObject[] adjApprPersonData) {
        final String billStatus = dataEntity.getDataEntity().getString("billstatus");
        if (!needValidateByOpkeyAndBillStatusNew("checkMatchStdRange", billStatus, dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }

        List<String> errorMessageList = new ArrayList<String>(adjApprPersonData.length);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            DynamicObjectCollection itemEntry = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            String adjFileNumber = adjPersonDyObj.getString("adjfile.number");
            String personName = adjPersonDyObj.getString("name");
            String empNumber = adjPersonDyObj.getString("number");

            for (DynamicObject itemRow : itemEntry) {
                DynamicObject salaryStdDyObj = itemRow.getDynamicObject("salarystd");
                DynamicObject stdItemDyObj = itemRow.getDynamicObject("standarditem");
                String salaryToGradeAndRankRel = itemRow.getString("salargrel");
                // Rows missing either reference, or already holding a salargrel value, are not
                // reported.
                if (stdItemDyObj == null || salaryStdDyObj == null || StringUtils.isNotBlank(salaryToGradeAndRankRel)) {
                    continue;
                }
                ShowMatchTipVo tipVo = new ShowMatchTipVo();
                tipVo.setFileNumber(adjFileNumber);
                tipVo.setPersonNumber(empNumber);
                tipVo.setPersonName(personName);
                tipVo.setItemName(stdItemDyObj.getString("name"));
                String stdTableErrorMsg = ShowMatchTipHelper.getGradeRankMatchTip(tipVo);
                errorMessageList.add(stdTableErrorMsg);
            }
        }

        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> {
            addFatalErrorMessage(dataEntity, errorMsg);
        });
    }


    /**
     * Builds the required-field list from the bill's field configuration and hands the per-row
     * checks to DecAdjApprValidateHelper. Each distinct message it returns is reported as fatal.
     */
    private void checkEntryRowMustInput(ExtendedDataEntity dataEntity,
                                        DynamicObject[] adjApprPersonData,
                                        AdjAttributionType attributionType) {
        final String billStatus = dataEntity.getDataEntity().getString("billstatus");
        if (!needValidateByOpkeyAndBillStatusNew("checkEntryRowMustInput", billStatus, dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }

        List<String> mustInputFieldFromCfg = getMustInputFieldFromCfg(dataEntity.getDataEntity());

        // true: 审批页操作， false: 单据编辑页操作
        boolean approveWfPageFlag = getOption().tryGetVariableValue("approvewfpageflag", new RefObject<>());
        // On the approval page and for the donothing_submiteffect operation, standarditem and
        // salbsed are also required, on top of whatever the configuration lists.
        if (approveWfPageFlag) {
            mustInputFieldFromCfg.add("standarditem");
            mustInputFieldFromCfg.add("salbsed");
        } else if ("donothing_submiteffect".equals(getOperateKey())) {
            mustInputFieldFromCfg.add("standarditem");
            mustInputFieldFromCfg.add("salbsed");
        }

        List<String> errorMessageList = DecAdjApprValidateHelper.validateEntryRowMustInputForPerson(adjApprPersonData, mustInputFieldFromCfg, attributionType);
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> {
            addFatalErrorMessage(dataEntity, errorMsg);
        });
    }


    /**
     * Requires a grade on rows that have a salary standard and ismatchgraderank "1", and also a
     * rank when the item uses ranks. Field labels in the message come from the hcdm_adjapprperson
     * entry metadata in the current locale.
     */
    private void checkGradeOrRankIsEmpty(ExtendedDataEntity dataEntity,
                                         DynamicObject[] adjApprPersonData,
                                         AdjAttributionType attributionType) {
        final String billStatus = dataEntity.getDataEntity().getString("billstatus");
        if (!needValidateByOpkeyAndBillStatusNew("checkGradeOrRankIsEmpty", billStatus, dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }

        List<String> errorMessageList = new ArrayList<String>(adjApprPersonData.length);
        String messageTpl = ResManager.loadKDString("请填写%1$s明细信息中%2$s（%3$s）的“%4$s”字段。",
                "DecAdjApprValidateHelper_10", "swc-hcdm-business");
        String attributionTypeName = attributionType.getDisplayName();
        EntryProp entryProp = (EntryProp) getAdjPersonEntityType().getProperty("entryentity");

        DataEntityPropertyCollection entryPropMap = entryProp.getDynamicCollectionItemPropertyType().getProperties();
        // Rank-usage flags for the whole batch are read in one call, then looked up per row by
        // checkItemUseRankDb.
        Map<Long, Map<Long, Boolean>> itemUseRankFlag = DecAdjApprGridHelper.getItemUseRankFlagDb(Lists.newArrayList(adjApprPersonData));
        String gradeFieldName = entryPropMap.get("grade").getDisplayName().getLocaleValue();
        String rankFieldName = entryPropMap.get("rank").getDisplayName().getLocaleValue();
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {

            DynamicObjectCollection itemEntry = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            String personName = adjPersonDyObj.getString("name");
            String empNumber = adjPersonDyObj.getString("number");
            for (DynamicObject itemRow : itemEntry) {
                DynamicObject salaryStdDyObj = itemRow.getDynamicObject("salarystd");
                if (Objects.isNull(salaryStdDyObj)) {
                    continue;
                }

                String isMatchGradeRank = itemRow.getString("ismatchgraderank");
                if (!SWCStringUtils.equals("1", isMatchGradeRank)) {
                    continue;
                }

                String calcType = itemRow.getString("calctype");
                boolean isUseRank = DecAdjApprGridHelper.checkItemUseRankDb(itemRow, itemUseRankFlag);
                // Decision bills check every matching row, adjustment bills check only rows whose
                // calctype is GRADE_RANK, and any other attribution type skips all rows.
                if (!(AdjAttributionType.DECATTRTYPE == attributionType || (AdjAttributionType.ADJATTRTYPE == attributionType && CalcType.GRADE_RANK.getCode().equals(calcType)))) {
                    continue;
                }

                if (itemRow.get("grade") == null) {
                    errorMessageList.add(String.format(Locale.ROOT, messageTpl, attributionTypeName, personName, empNumber,
                            gradeFieldName));
                }
                // A missing rank is reported only when the item uses ranks, so a row lacking both
                // gets two messages.
                if (isUseRank && itemRow.get("rank") == null) {
                    errorMessageList.add(String.format(Locale.ROOT, messageTpl, attributionTypeName, personName, empNumber,
                            rankFieldName));
                }


            }

        }
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> {
            addFatalErrorMessage(dataEntity, errorMsg);
        });
    }


    /**
     * 检查定调薪明细汇率数据是否设置
     *
     * @param dataEntity        头
     * @param adjApprPersonData 人员及分录
     * @param attributionType
     */
    private void checkExRateDataNotSet(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData,
                                       AdjAttributionType attributionType) {
        final String billStatus = dataEntity.getDataEntity().getString("billstatus");
        if (!needValidateByOpkeyAndBillStatusNew("checkExRateDataNotSet", billStatus, dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }

        List<String> errorMessageList = new ArrayList<String>(adjApprPersonData.length);
        String messageTpl = ResManager.loadKDString("%1$s（%2$s）：汇率表中未找到%3$s的汇率，请前往基础资料＞公共数据＞" + "汇率进行设置。",
                "DecAdjApprValidateHelper_11", "swc-hcdm-business");

        // The bill's exchangeratedate and exctable apply to every row in every batch.
        Date rateDate = dataEntity.getDataEntity().getDate("exchangeratedate");
        long excTableId = dataEntity.getDataEntity().getLong("exctable.id");
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            DynamicObjectCollection itemEntry = adjPersonDyObj.getDynamicObjectCollection("entryentity");

            String personName = adjPersonDyObj.getString("name");
            String empNumber = adjPersonDyObj.getString("number");

            for (DynamicObject itemRow : itemEntry) {
                DynamicObject salaryStdDyObj = itemRow.getDynamicObject("salarystd");
                if (Objects.isNull(salaryStdDyObj)) {
                    continue;
                }

                // On adjustment bills, a row is skipped when it has no input for its calc type: no
                // actualrange for RATIO, or no actualamount for AMOUNT.
                if (AdjAttributionType.ADJATTRTYPE == attributionType) {
                    String calcType = itemRow.getString("calctype");
                    BigDecimal actualRange = itemRow.getBigDecimal("actualrange");
                    BigDecimal actualAmount = itemRow.getBigDecimal("actualamount");
                    if ((actualRange == null && CalcType.RATIO.getCode().equals(calcType)) || (actualAmount == null
                            && CalcType.AMOUNT.getCode().equals(calcType))) {
                        continue;
                    }
                }

                DynamicObject preCurrencyFinal = null;
                DynamicObject currencyFinal = null;
                // For decision bills the source currency is the salary standard's currency.
                // Adjustment bills prefer the row's precurrency and fall back to the standard's
                // currency.
                if (AdjAttributionType.DECATTRTYPE == attributionType) {
                    preCurrencyFinal = salaryStdDyObj.getDynamicObject("currency");
                    currencyFinal = itemRow.getDynamicObject("currency");
                } else {
                    DynamicObject preCurrencyVal = itemRow.getDynamicObject("precurrency");
                    if (preCurrencyVal != null) {
                        preCurrencyFinal = preCurrencyVal;
                    } else {
                        preCurrencyFinal = salaryStdDyObj.getDynamicObject("currency");
                    }
                    currencyFinal = itemRow.getDynamicObject("currency");

                }

                // A rate is looked up only when both currencies are known, their ids differ and
                // the bill names an exchange table; rows in a single currency are never checked.
                if (preCurrencyFinal != null && currencyFinal != null
                        && preCurrencyFinal.getLong("id") != currencyFinal.getLong("id") &&
                        excTableId != 0) {
                    // The key lists the target currency first, then the source currency, the rate
                    // date in milliseconds and the table id. For a source id 1 and a target id 2
                    // the key is (2, 1, time, table).
                    ExchangeRateInfo exrateBd = rateManager
                            .getExRate(new ExRateKey(currencyFinal.getLong("id"), preCurrencyFinal.getLong("id"),
                                    rateDate.getTime(), excTableId));
                    if (exrateBd == null) {
                        // The message shows the direction source->target; a source named A and a
                        // target named B give A->B.
                        String currencyStr = String.join("->", preCurrencyFinal.getString("name"),
                                currencyFinal.getString("name"));
                        String finalMsg = String.format(Locale.ROOT, messageTpl, personName, empNumber, currencyStr);
                        errorMessageList.add(finalMsg);
                    }
                }
            }

        }
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> {
            addFatalErrorMessage(dataEntity, errorMsg);
        });
    }


    /**
     * Reports rows whose salbsled falls before their salbsed. Equal dates pass, and rows missing
     * either date are skipped; for example a row starting on day 10 and ending on day 9 fails,
     * while one ending on day 10 passes.
     */
    private void checkSalBsledDate(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData,
                                   AdjAttributionType attributionType) {
        final String billStatus = dataEntity.getDataEntity().getString("billstatus");
        if (!needValidateByOpkeyAndBillStatusNew("checkSalBsledDate", billStatus, dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }

        List<String> errorMessageList = new ArrayList<String>(adjApprPersonData.length);
        String msgTpl = ResManager.loadKDString("工号（%1$s）：定调薪生效日期（%2$s）不能大于失效日期（%3$s）。",
                                                "DecAdjApprBaseValidator_15",
                                                "swc-hcdm-opplugin");

        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            String number =adjPersonDyObj.getString("number");
            DynamicObjectCollection adjApprPersonEntryDyObjs =
                    adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                Date entBsed = adjApprPersonEntryDyObj.getDate("salbsed");
                Date entBsled = adjApprPersonEntryDyObj.getDate("salbsled");
                if (entBsed != null && entBsled != null && entBsled.compareTo(entBsed) < 0) {
                    // Both dates are formatted with the display formats of the bsed and bsled
                    // fields of hcdm_adjfileinfo before they go into the message.
                    String formatEntBsed = SWCInteDateTimeUtil.formatDate("hcdm_adjfileinfo","bsed",entBsed);
                    String formatEntBsled = SWCInteDateTimeUtil.formatDate("hcdm_adjfileinfo","bsled",entBsled);
                    errorMessageList.add(String.format(Locale.ROOT, msgTpl, number, formatEntBsed, formatEntBsled));
                }

            }
        }
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> {
            addFatalErrorMessage(dataEntity, errorMsg);
        });
    }


    /**
     * Loads the hcdm_adjapprperson metadata on the first call and returns the cached instance on
     * later calls.
     */
    private MainEntityType getAdjPersonEntityType() {
        if (adjPersonEntityType == null) {
            adjPersonEntityType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");
        }
        return adjPersonEntityType;
    }


    /**
     * 校验定调薪方案的审批配置与当前操作是否一致
     *
     * @param dataEntity 业务实体
     */
    private void checkOperationWithScm(ExtendedDataEntity dataEntity) {
        final String billStatus = dataEntity.getDataEntity().getString("billstatus");
        if (!needValidateByOpkeyAndBillStatusNew("checkOperationWithScm", billStatus, dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }

        // Only bills whose attribution type resolves to ADJATTRTYPE and that carry an adjustment
        // scheme are checked; all other bills pass.
        String attributionType = dataEntity.getDataEntity().getString("salaryadjrsn.attributiontype");
        if (StringUtils.isEmpty(attributionType) || AdjAttributionType.getByCode(attributionType) != AdjAttributionType.ADJATTRTYPE) {
            return;
        }
        DynamicObject adjScmDyObj = dataEntity.getDataEntity().getDynamicObject("salaryadjscm");
        if (adjScmDyObj == null) {
            return;
        }
        // apprtype is tested by substring. submit needs it to contain "1" and
        // donothing_submiteffect needs it to contain "2". A blank value passes both, and a value
        // holding both digits allows either operation.
        String apprtype = adjScmDyObj.getString("apprtype");
        //提交操作，但方案审批类型不含"1"
        if (StringUtils.equals(getOperateKey(), "submit") && StringUtils.isNotBlank(apprtype) && !apprtype.contains("1")) {
            String needSubmitEffectMessage = ResManager.loadKDString("定调薪方案中申请单审批配置未启用审批流，则需点击提交并生效按钮进行审批。", "AdjApprSaveValidator_1", "swc-hcdm-opplugin");
            // Reported through addMessage at ErrorLevel.Error, unlike the row checks, which use
            // addFatalErrorMessage.
            addMessage(dataEntity, needSubmitEffectMessage, ErrorLevel.Error);
        }
        //提交并生效操作，但方案审批类型不含"2"
        if (StringUtils.equals(getOperateKey(), "donothing_submiteffect") && StringUtils.isNotBlank(apprtype) && !apprtype.contains("2")) {
            String needSubmitMessage = ResManager.loadKDString("定调薪方案中申请单审批配置为启用审批流，则需点击提交按钮触发审批流。", "AdjApprSaveValidator_2", "swc-hcdm-opplugin");
            addMessage(dataEntity, needSubmitMessage, ErrorLevel.Error);
        }
    }

}
