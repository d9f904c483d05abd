/*
 * Runs the shared checks for salary setting and adjustment application bills, and decides which
 * checks apply to the current operation. Every check method first calls
 * needValidateByOpkeyAndBillStatusNew with its own name. That method looks the name up in a static
 * table keyed by bill status, operation key, page view and draft flag, and returns early when no
 * row allows the check. The checks take the bill's extended entity and its person rows, each
 * holding an "entryentity" collection of item entries, and report problems through addErrorMessage
 * or addFatalErrorMessage. The exchange-rate check instead builds one interaction held in
 * checkExRateChangedException, and later bills add their messages to it so one confirm dialog
 * lists them all. checkEffectiveDate first runs the file-version matching, which adds its own
 * errors, and then compares each entry's effective date with the latest saved one.
 */
package kd.swc.hcdm.opplugin.validator.salaryadjfile;

import com.google.common.base.Joiner;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.interaction.InteractionConfirmResult;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.AdjPersonPackageHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprGridHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprOpHelper;
import kd.swc.hcdm.business.country.CountryHelper;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;
import kd.swc.hcdm.opplugin.validator.InteractionExceptionWrapper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class DecAdjApprBaseValidator extends SWCDataBaseValidator {
    private static Log logger = LogFactory.getLog(DecAdjApprBaseValidator.class);

    public static final int BATCH_SIZE = 500;
    /**
     * Key in the interaction wrapper's custom parameters under which the list of per-person
     * exchange-rate messages is stored, and to which later bills append their messages.
     */
    public static final String INTERACTION_MSG = "msgList";
    // 定调薪申请单查人员需要的字段
    protected final String adjApprPerSelectProperties =
        SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson");
    // 转成编码的操作和billStatus
    // 按明细页、列表页、审批页分别配置校验逻辑
    private static List<List<Object>> validationToOperationStatusTable = Lists.newArrayListWithExpectedSize(10);

    /**
     * View tokens matched against column 2 of the config table; the detail view is the default,
     * and the audit and list views are chosen from option flags in
     * needValidateByOpkeyAndBillStatusNew.
     */
    private static final String DETAIL_PAGE = "DetailView";
    private static final String AUDIT_PAGE = "AuditView";
    private static final String LIST_PAGE = "ListView";
    /**
     * Draft tokens matched against column 3 of the config table, chosen from the bill's "isdraft"
     * flag.
     */
    private static final String DRAFT = "draft";
    private static final String NOT_DRAFT = "not_draft";

    /**
     * Wraps a token in ";" so that a config cell can hold several tokens side by side and no
     * token is found inside another; for example joinSep("submit") gives ";submit;", which is
     * found inside the cell ";submit;;donothing_submiteffect;", while ";draft;" is not found
     * inside ";not_draft;".
     */
    private static String joinSep(String chars){
        return String.join("", ";", chars, ";");
    }

    static {
        // 校验 定调薪申请保存
        validationToOperationStatusTable.add(Lists.newArrayList(
                joinSep("A"), joinSep("save"), joinSep(DETAIL_PAGE),
                joinSep(DRAFT) + joinSep(NOT_DRAFT),
                Lists.newArrayList("validateCountry", "checkOperationWithScm", "checkHasPersonNew", "checkEntryRowMustInput",
                        "checkMatchStdRange", "checkGradeOrRankIsEmpty",
                        "checkExRateDataNotSet", "checkIsOverStandard", "checkEmpposorgrelAvailable",
                        "checkRepeatDecAdj", "checkStandardItemRepeat", "checkSalBsledDate", "checkEffectiveDate", "checkExRateChanged",
                        "checkCandidateExists", "checkInitExists")
        ));
        // 校验 定调薪申请提交
        validationToOperationStatusTable.add(Lists.newArrayList(
                joinSep("A"), joinSep("submit") + joinSep("donothing_submiteffect"), joinSep(DETAIL_PAGE),
                joinSep(DRAFT) + joinSep(NOT_DRAFT),
                Lists.newArrayList("validateCountry", "checkOperationWithScm", "checkHasPersonNew", "checkEntryRowMustInput",
                        "checkMatchStdRange", "checkGradeOrRankIsEmpty",
                        "checkExRateDataNotSet", "checkIsOverStandard", "checkEmpposorgrelAvailable",
                        "checkRepeatDecAdj", "checkStandardItemRepeat", "checkSalBsledDate", "checkEffectiveDate", "checkExRateChanged",
                        "checkCandidateExists", "checkInitExists")
        ));

        // 校验  定调薪申请单列表提交
        validationToOperationStatusTable.add(Lists.newArrayList(
                joinSep("A"), joinSep("submit") + joinSep("donothing_submiteffect"), joinSep(LIST_PAGE),
                joinSep(NOT_DRAFT),
                Lists.newArrayList("checkOperationWithScm", "checkEmpposorgrelAvailable",
                    "checkEffectiveDate", "checkCandidateExists", "checkInitExists")
        ));

        // 校验  定调薪申请单保存（从审批页面的）
        validationToOperationStatusTable.add(Lists.newArrayList(
                joinSep("B"), joinSep("save"), joinSep(AUDIT_PAGE),
                joinSep(DRAFT) + joinSep(NOT_DRAFT),
                Lists.newArrayList("checkEntryRowMustInput",
                    "checkMatchStdRange", "checkGradeOrRankIsEmpty",
                    "checkExRateDataNotSet", "checkIsOverStandard", "checkSalBsledDate", "checkEffectiveDate")
        ));

        // 校验 单据状态G， 保存操作
        validationToOperationStatusTable.add(Lists.newArrayList(
                joinSep("G"), joinSep("save"), joinSep(DETAIL_PAGE),
                joinSep(DRAFT) + joinSep(NOT_DRAFT),
                Lists.newArrayList("validateCountry", "checkOperationWithScm", "checkHasPersonNew", "checkEntryRowMustInput",
                        "checkMatchStdRange", "checkGradeOrRankIsEmpty", "checkExRateDataNotSet",
                        "checkIsOverStandard", "checkEmpposorgrelAvailable",
                        "checkRepeatDecAdj", "checkStandardItemRepeat",
                        "checkSalBsledDate", "checkEffectiveDate", "checkExRateChanged",
                        "checkCandidateExists", "checkInitExists")
        ));
        // 校验 单据状态G， 提交操作
        validationToOperationStatusTable.add(Lists.newArrayList(
                joinSep("G"), joinSep("submit") + joinSep("donothing_submiteffect"), joinSep(DETAIL_PAGE),
                joinSep(DRAFT) + joinSep(NOT_DRAFT),
                 Lists.newArrayList("validateCountry", "checkOperationWithScm", "checkHasPersonNew", "checkEntryRowMustInput",
                        "checkMatchStdRange", "checkGradeOrRankIsEmpty", "checkExRateDataNotSet",
                        "checkIsOverStandard", "checkEmpposorgrelAvailable",
                        "checkRepeatDecAdj", "checkStandardItemRepeat",
                         "checkSalBsledDate", "checkEffectiveDate", "checkExRateChanged",
                         "checkCandidateExists", "checkInitExists")
        ));

         // 校验 单据状态G， 列表提交操作
        validationToOperationStatusTable.add(Lists.newArrayList(
                joinSep("G"), joinSep("submit") + joinSep("donothing_submiteffect"), joinSep(LIST_PAGE),
                joinSep(NOT_DRAFT),
                Lists.newArrayList(
                        "checkOperationWithScm", "checkEmpposorgrelAvailable",
                        "checkEffectiveDate", "checkCandidateExists", "checkInitExists")
        ));

        // 校验 单据状态D， 保存操作（审批页面）
         validationToOperationStatusTable.add(Lists.newArrayList(
                joinSep("D"), joinSep("save"), joinSep(AUDIT_PAGE),
                joinSep(DRAFT) + joinSep(NOT_DRAFT),
                Lists.newArrayList(
                        "checkEntryRowMustInput",
                        "checkMatchStdRange", "checkGradeOrRankIsEmpty",
                        "checkExRateDataNotSet", "checkIsOverStandard",
                        "checkSalBsledDate", "checkEffectiveDate")
        ));
    }

    /**
     * Returns true when at least one config row contains all four tokens (bill status, current
     * operation key, view, draft state) and lists the validation name in column 4. Example: a
     * "save" on the detail page of a draft bill in status "A" asking for "checkRepeatDecAdj"
     * matches the first row and returns true. If the status or operation appears in no row, it
     * returns false and the caller skips its check.
     */
    protected boolean needValidateByOpkeyAndBillStatusNew(String validation, String billStatus, boolean isDraft) {
        String opKeyStr = joinSep(getOperateKey()),
                viewStr = joinSep(DETAIL_PAGE);
        // The audit-page flag switches the lookup to the AuditView rows, which list a smaller set
        // of checks than the detail view.
        if (getOption().tryGetVariableValue("approvewfpageflag", new RefObject())){
            // 审批页面，走AuditView配置
            viewStr = joinSep(AUDIT_PAGE);
        }
		// 列表页面
        if (getOption().tryGetVariableValue("listpageflag", new RefObject())){
			// This flag is tested after the audit flag, so when both are set the list view wins.
			viewStr = joinSep(LIST_PAGE);
		}
        String billStatusStr = joinSep(billStatus),
                draftStr = isDraft ? joinSep(DRAFT) : joinSep(NOT_DRAFT);
        // Row order does not matter, because any full match returns at once and no row can turn a
        // check off.
        for (List<Object> configRow: validationToOperationStatusTable){
            String billStatusListStr = (String)configRow.get(0),
                    opKeyListStr = (String)configRow.get(1),
                    viewListStr = (String)configRow.get(2),
                    draftListStr = (String)configRow.get(3);
            List<String> validations = (List<String>)configRow.get(4);
            // Each match is a substring test of a separator-wrapped token against a cell made of
            // concatenated tokens.
            if (billStatusListStr.contains(billStatusStr) && opKeyListStr.contains(opKeyStr)
                && viewListStr.contains(viewStr) && draftListStr.contains(draftStr)
                && validations.contains(validation)){
                return true;
            }
        }
        return false;
    }

    // service
    protected AdjApprovalApplicationService adjApprovalApplicationService =
            DomainFactory.getInstance(AdjApprovalApplicationService.class);
    /**
     * Both services are fetched once per validator instance; fileApplicationService supplies the
     * latest saved effective dates used by checkEffectiveDate.
     */
    protected AdjFileApplicationService fileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);

    // 区分校验人员是否超过定调薪标准范围的来源
    protected static String CHECKISOVERSTANDARD_SPONSOR = "AdjApprovalSaveValidator.checkIsOverStandard";
    // 区分校验汇率变更的来源
    protected static String CHECKEXRATECHANGED_SPONSOR = "DecAdjApprBaseValidator.checkExRateChanged";
    // 人员是否超标互动
    protected InteractionExceptionWrapper checkIsOverStandardException;
    // 汇率变更互动
    protected InteractionExceptionWrapper checkExRateChangedException;

    /**
     * Returns true only when it added an error. CountryHelper.validate returns a joiner of missing
     * mandatory field names, and any non-empty result becomes a single error listing those names.
     */
    protected boolean validateCountry(ExtendedDataEntity dataEntity){
        if (!needValidateByOpkeyAndBillStatusNew("validateCountry",
                dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))){
            return false;
        }
        StringJoiner errMandatoryField;
        // The assignment inside the condition keeps the joiner so that its text can be put into
        // the message.
        if ((errMandatoryField = CountryHelper.validate(dataEntity.getDataEntity())).length() > 0){
            this.addErrorMessage(dataEntity,
                    (HCDMErrInfoEnum.COMMON_MUST_INPUT_VALUE).getMsg(new Object[]{errMandatoryField.toString()}));
            return true;
        }
        return false;
    }


    /**
     * @description 人员是否存在
     */
    protected void checkHasPersonNew(ExtendedDataEntity extendedDataEntity, AdjAttributionType adjAttributionType) {
        // Uses the header's "totalperson" count rather than the person rows passed to the other
        // checks, so a bill whose count is zero fails with a fatal error.
        if (!needValidateByOpkeyAndBillStatusNew("checkHasPersonNew",
                extendedDataEntity.getDataEntity().getString("billstatus"), extendedDataEntity.getDataEntity().getBoolean("isdraft"))){
            return;
        }
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        int totalPerson = extendedDataEntity.getDataEntity().getInt("totalperson");
        if (totalPerson == 0) {
            String noPersonMessage = ResManager.loadKDString("“{0}”中无{1}人员。",
                "AdjApprSaveValidator_4",
                "swc-hcdm-opplugin", new Object[0]);
            //单据名称
            String billName = StringUtils.isEmpty(dataEntity.getString("billname"))
                ? ResManager.loadKDString("单据名称", "AdjApprSaveValidator_6",
                "swc-hcdm-opplugin", new Object[0]) : dataEntity.getString("billname");
            // The message gets the bill name, or a generic "bill name" label when "billname" is
            // empty, and then the attribution type's display name.
            String format = MessageFormat.format(noPersonMessage, billName, adjAttributionType.getDisplayName());
            addFatalErrorMessage(extendedDataEntity, format);
        }
    }

    /**
     * @description 检查员工是否存在正在进行中的定调薪单据
     */
    protected void checkRepeatDecAdj(ExtendedDataEntity dataEntity, final DynamicObject[] adjApprPersonData) {
        // Finds employees that already have another in-progress salary setting or adjustment bill,
        // and adds one fatal error per affected person row.
        if (!needValidateByOpkeyAndBillStatusNew("checkRepeatDecAdj", dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))){
            return;
        }
        if (dataEntity == null || ArrayUtils.isEmpty(adjApprPersonData)) {
            return;
        }
        // Row files point to depemp records; these are mapped to employee ids so that bills held
        // by the same employee under another depemp are also found.
        Set<Long> depEmpIds = new HashSet<>(adjApprPersonData.length);
        Arrays.stream(adjApprPersonData).forEach(obj ->
            depEmpIds.add(obj.getLong("adjfile.depemp.id")));
        // depempid->employeeid值映射
        Map<Long, Long> depEmpAndEmployeeId = CommonHcdmBizHelper.queryEmployeeByDepEmp(depEmpIds);
        Set<Long> employeeIds = new HashSet<>(depEmpAndEmployeeId.values());
        // 查员工正在进行中的定调薪单据编号
        Map<Long, Set<String>> adjBillMap = CommonHcdmBizHelper.getInvalidAdjBillByEmployeeId(employeeIds);
        String repeatOldBillMessage = ResManager.loadKDString(
            "档案编号{0}: {1}（{2}） 在单据编号（{3}）员工定调薪申请单中已有正在进行中的定调薪。",
            "DecAdjApprBaseValidator_4",
            "swc-hcdm-opplugin", new Object[0]);
        // 逐行校验
        for (DynamicObject adjPerson : adjApprPersonData) {
            Long depempId = adjPerson.getLong("adjfile.depemp.id");
            Long employeeId = depEmpAndEmployeeId.get(depempId);
            // A row is checked only when its depemp resolves to an employee and that employee has
            // in-progress bills.
            if (null != employeeId && MapUtils.isNotEmpty(adjBillMap) && adjBillMap.containsKey(employeeId)) {
                Set<String> billnoSet = adjBillMap.get(employeeId);
                // Removes the current bill's own number so that a bill does not conflict with
                // itself. The set returned by the helper is changed in place. Example: the
                // employee's bills are {B1, B2} and this bill is B1, so {B2} is left and an error
                // lists B2; with only {B1}, nothing is reported.
                billnoSet.remove(dataEntity.getDataEntity().getString("billno"));
                if (CollectionUtils.isNotEmpty(billnoSet)) {
                    String adjFileNumber = adjPerson.getString("adjfile.number");
                    String personName = adjPerson.getString("name");
                    String empNumber = adjPerson.getString("number");
                    // The message arguments are the file number, person name, employee number and
                    // the remaining bill numbers joined with commas.
                    String formatMsg = MessageFormat.format(repeatOldBillMessage, adjFileNumber, personName, empNumber,
                        Joiner.on(",").join(billnoSet));
                    addFatalErrorMessage(dataEntity, formatMsg);
                }
            }
        }
    }

    /**
     * @description 校验薪酬汇率是否发生变化(币种前后不一致，实际调幅（金额）、金额、薪酬比率（CR）、薪酬渗透率（PR）将根据最新汇率重新进行计算)
     * @param extendedDataEntity 业务数据
     * @param attributionType 范围属性类型
     * @return true为有变更，false为没有变更
     */
    protected boolean checkExRateChanged(ExtendedDataEntity extendedDataEntity,
                                         AdjAttributionType attributionType, final DynamicObject[] adjApprPersonData) {
        // Returns true when at least one person row's exchange rate differs from the stored one.
        // In that case it does not add an error; it asks for confirmation, or records that the
        // rates were confirmed, through showConfirmMessage.
        if (!needValidateByOpkeyAndBillStatusNew("checkExRateChanged", extendedDataEntity.getDataEntity().getString("billstatus"),
                extendedDataEntity.getDataEntity().getBoolean("isdraft"))) {
            return false;
        }
        // 跳过的单据也不需要校验
        if (getFalseDataEntities().contains(extendedDataEntity)){
            return false;
        }
        // 提示信息标题
        String messageTitle = MessageFormat.format(ResManager.loadKDString("所选汇率日期的汇率在“{0}”发生变化，是否继续？",
                "DecAdjApprBaseValidator_5", "swc-hcdm-opplugin", new Object[] {}),
                getOperationName());
        // 单个人员的提示信息
        String tempMessage = null;
        // Adjustment bills warn that the currency differs before and after the adjustment and that
        // amount, CR and PR will be recalculated; other types warn only that the amount will be
        // recalculated.
        if (AdjAttributionType.ADJATTRTYPE == attributionType){
            tempMessage =
                    ResManager.loadKDString("{0}: {1}（{2}）定调薪前后币种不一致，实际调幅（金额）、金额、薪酬比率（CR）、薪酬渗透率（PR）将根据最新汇率重新进行计算。",
                            "DecAdjApprBaseValidator_17", "swc-hcdm-opplugin", new Object[] {});
        } else {
            tempMessage = ResManager.loadKDString("{0}: {1}（{2}）金额与薪酬标准币种不一致，金额将根据最新汇率重新进行计算。",
                    "DecAdjApprBaseValidator_18", "swc-hcdm-opplugin", new Object[] {});
        }

        boolean hasChanged = false;
        DynamicObject billEntity = extendedDataEntity.getDataEntity();
        // 查询汇率发生变化的人员行
        DynamicObjectCollection personRow = DecAdjApprOpHelper.getExRateChangedRowFromDb(billEntity, attributionType, adjApprPersonData);
        ArrayList<String> msgList = Lists.newArrayListWithExpectedSize(personRow.size());
        if (!personRow.isEmpty()){
            hasChanged = true;
            for (DynamicObject row: personRow) {
                String fileNumber = row.getString("adjfile.number");
                String personName = row.getString("name");
                String personNumber = row.getString("number");
                String message = MessageFormat.format(tempMessage, fileNumber,
                        personName, personNumber);
                msgList.add(message);
            }
        }
        // Each changed row adds one formatted message holding the file number, name and person
        // number.
        if (hasChanged){
            // 有变化显示确认框
            showConfirmMessage(messageTitle, msgList, getOption());
        }
        return hasChanged;
    }

    /**
     * @description 汇率变更时显示确认互动，或记录已确认重算汇率
     */
    @SuppressWarnings("unchecked")
    private void showConfirmMessage(String messageTitle, List<String> msgList, OperateOption operateOption) {
        // 取到互动操作的结果字段并解析
        String confirmResultString = operateOption.getVariableValue("interactionconfirmresult", "");
        // The reply from an earlier round of this interaction comes back in the
        // "interactionconfirmresult" option as JSON, and is read back under this class's sponsor
        // key.
        InteractionConfirmResult confirmResult = InteractionConfirmResult.fromJsonString(confirmResultString);
        logger.info("show confirm message1 is {}", confirmResultString);
        // If this sponsor has already been answered, no new dialog is built. Only the reply "true"
        // sets re_calcrate_confirmed; a null or any other reply leaves the option as it is.
        if (confirmResult.getResults().containsKey(CHECKEXRATECHANGED_SPONSOR)) {
            String result = confirmResult.getResults().get(CHECKEXRATECHANGED_SPONSOR);
            logger.info("show confirm message2 is {}", result);
            if (result == null) {
                return;
            }
            if ("true".equals(result)) {
                // 已确认过，记录需要重算汇率
                operateOption.setVariableValue("re_calcrate_confirmed", "true");
            }
            return;
        } else {
            // 判断审批中不弹互动
            boolean approveWfPageFlag = getOption().tryGetVariableValue("approvewfpageflag", new RefObject());
            // Outside the approval page a dialog is prepared; on the approval page the
            // recalculation is confirmed directly with no prompt.
            if (!approveWfPageFlag) {
                // The first bill that needs a dialog creates the wrapper, with the custom form
                // "hsbp_operationconfirm" and its title. The field keeps that wrapper across
                // bills, so the title of the first bill is the one shown.
                if (checkExRateChangedException == null) {
                    InteractionContext interactionContext = new InteractionContext();
                    // 确认提示框formid，参数是title
                    interactionContext.setCustShowFormId("hsbp_operationconfirm");
                    interactionContext.getCustShowParameter().put("title", messageTitle);
                    InteractionExceptionWrapper exceptionWrapper = new InteractionExceptionWrapper(
                            new KDInteractionException(CHECKEXRATECHANGED_SPONSOR,interactionContext));
                    exceptionWrapper.getCustomParam().put(INTERACTION_MSG, msgList);
                    checkExRateChangedException = exceptionWrapper;
                } else {
                    // 后续互动直接把提示追加到前一个互动中，这样可以保证在同一个互动列表页展示。
                    List allMsgList = (List)checkExRateChangedException.getCustomParam().get(INTERACTION_MSG);
                    // Later bills append their messages to the list already stored under
                    // INTERACTION_MSG, so all messages appear in one dialog.
                    if (allMsgList != null) {
                        allMsgList.addAll(msgList);
                    }
                }
            } 
            else {
                // 审批页面直接确认重算汇率
                operateOption.setVariableValue("re_calcrate_confirmed", "true");
            }
        }
    }

    /**
     * @description 校验已开始进行的初始化信息
     * 
     */
    protected void checkInitExists(ExtendedDataEntity dataEntity, final DynamicObject[] adjApprPersonData) {
        // Adds a fatal error for each person whose adjustment file still has an in-progress
        // initialization record.
        if (!needValidateByOpkeyAndBillStatusNew("checkInitExists", dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        // Duplicate file ids are merged, so the helper is queried once per distinct file.
        Set<Long> adjFileIdSet = Arrays.stream(adjApprPersonData).map(dyObj -> dyObj.getLong("adjfile.id")).collect(Collectors.toSet());
        // 获取档案对应的正在进行中的初始化记录
        Map<Long, List<DynamicObject>> invalidAdjRecordMap = new HashMap<>(16);
        // If the lookup throws, the error is logged and the map stays empty, so no person is
        // blocked by this check.
        try {
            invalidAdjRecordMap = CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId(adjFileIdSet);
        } catch ( Exception e) {
            // 暂时忽略这个报错
            logger.error("check init exists get invalid adj record by adjfileid failed", e);
        }
        if (!MapUtils.isEmpty(invalidAdjRecordMap)) {
            for (DynamicObject billEntry : adjApprPersonData) {
                long adjFileId = billEntry.getLong("adjfile.id");
                String personName = billEntry.getString("name");
                String empNumber = billEntry.getString("number");
                // Files with no entry or an empty list are treated as having no pending
                // initialization.
                List<DynamicObject> invalidAdjRecord = invalidAdjRecordMap.get(adjFileId);
                if (invalidAdjRecord != null && !invalidAdjRecord.isEmpty()) {
                    String errorMsg = MessageFormat.format(ResManager.loadKDString("{0}（{1}）：存在正在进行中的初始化数据，需初始化完成后才能进行定调薪。",
                        "DecAdjApprBaseValidator_8", "swc-hcdm-opplugin", new Object[] {}),
                        personName, empNumber);
                    addFatalErrorMessage(dataEntity, errorMsg);
                }
            }
        }
    }

    /**
     * @description 校验人员是否存在在途的候选人定薪单据
     */
    protected void checkCandidateExists(ExtendedDataEntity dataEntity, AdjAttributionType attributionType, final DynamicObject[] adjApprPersonData) {
        // Adds a fatal error for each person whose file has candidate salary setting bills in
        // progress, listing their bill numbers.
        if (!needValidateByOpkeyAndBillStatusNew("checkCandidateExists", dataEntity.getDataEntity().getString("billstatus"), dataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        Set<Long> adjFileIdSet = Arrays.stream(adjApprPersonData).map(dyObj -> dyObj.getLong("adjfile.id")).collect(Collectors.toSet());
        // 获取档案对应的在途候选人定薪单据
        Map<Long, Set<String>> inTransitCandSetSalApplications = getInTransitCandSetSalApplications(adjFileIdSet, attributionType);
        if (inTransitCandSetSalApplications.isEmpty()) {
            return;
        }

        for (DynamicObject billEntry : adjApprPersonData) {
            long adjFileId = billEntry.getLong("adjfile.id");
            String name = billEntry.getString("name");
            String number = billEntry.getString("number");
            Set<String> candidateBillNos = inTransitCandSetSalApplications.get(adjFileId);
            if (candidateBillNos != null && !candidateBillNos.isEmpty()) {
                // The bill numbers keep the insertion order of the LinkedHashSet built in
                // getInTransitCandSetSalApplications.
                String billNos = String.join(",", candidateBillNos);
                addFatalErrorMessage(dataEntity, HCDMErrInfoEnum.ADJ_APPR_BILL_EMPLOYEE_EXISTS_CANDIDATE.getMsg(new Object[] {name, number, billNos}));
            }
        }
    }

    /**
     * 获取档案对应的在途候选人定薪单据编号
     */
    private Map<Long, Set<String>> getInTransitCandSetSalApplications(Set<Long> adjFileIdSet, AdjAttributionType attributionType) {
        // 查询的单据状态
        HashSet<String> statusSet = Sets.newHashSet("A", "B", "G", "D", "C");
        // Stays an empty map if the query throws, and the exception is only logged. The caller
        // then finds nothing in progress.
        Map<Long, List<DynamicObject>> adjFileIdAndCandSetSalApplidDysMap = new HashMap<>(16);
        try {
            long startTime = System.currentTimeMillis();
            // The query includes status "C", and such bills are then filtered out below, so only
            // bills in A, B, G or D count as in progress.
            adjFileIdAndCandSetSalApplidDysMap = CommonHcdmBizHelper
                .getCandSetSalApplidMapByAdjFile(adjFileIdSet,  Sets.newHashSet(statusSet));
            // Logs how long the candidate bill query took, in milliseconds.
            logger.info("adj approval save validator validate dec entity get audited candsetsal applications take {}ms", System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            logger.info("get audited candsetsal applications failed", e);
        }
        if (MapUtils.isNotEmpty(adjFileIdAndCandSetSalApplidDysMap)) {
            Map<Long, Set<String>> adjFileIdAndCandSetSalApplidsInTransitMap = new HashMap<>(adjFileIdAndCandSetSalApplidDysMap.size());
            Iterator<Map.Entry<Long, List<DynamicObject>>> candSetSalApplidEntries = adjFileIdAndCandSetSalApplidDysMap.entrySet().iterator();
            while (candSetSalApplidEntries.hasNext()) {
                Map.Entry<Long, List<DynamicObject>> candSetSalApplidEntry = candSetSalApplidEntries.next();
                Long adjFileId = candSetSalApplidEntry.getKey();
                for (DynamicObject candSetSalApplidBillDy : candSetSalApplidEntry.getValue()) {
                    // 终止状态的单据不属于在途单据
                    if (!"C".equals(candSetSalApplidBillDy.getString("billstatus"))) {
                        adjFileIdAndCandSetSalApplidsInTransitMap.computeIfAbsent(adjFileId, key -> new LinkedHashSet<>(16)).add(candSetSalApplidBillDy.getString("billno"));
                    }
                }
            }
            return adjFileIdAndCandSetSalApplidsInTransitMap;
        }
        // Returned when the query gave nothing. The empty map cannot be modified, which the caller
        // never tries.
        return Collections.emptyMap();
    }

    @Deprecated
    private String getKeyByType(AdjAttributionType attributionType, long adjFileId, long stdItemId) {
        return AdjAttributionType.DECATTRTYPE == attributionType ? String.valueOf(adjFileId) : adjFileId + "," + stdItemId;
    }

    /**
     * 查询定调薪申请单的所有人员id
     */
    protected List<Long> getAllAdjApprPersonId(DynamicObject dataEntity){
        // Reads the bill's primary key and asks the grid helper for every person id stored under
        // that bill, whatever rows are loaded in memory.
        Long adjBillId = dataEntity.getLong("id");
        return DecAdjApprGridHelper.queryAllAdjPersonId(adjBillId);
    }

    protected void checkEffectiveDate(ExtendedDataEntity extendedDataEntity, DynamicObject[] adjApprPersonData, AdjAttributionType attributionType) {
        if (!needValidateByOpkeyAndBillStatusNew("checkEffectiveDate", extendedDataEntity.getDataEntity().getString("billstatus"), extendedDataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        // key.unionId, AdjfileMatchResult
        Map<String, AdjfileMatchResult> matchResultMap = checkAdjFileVersionMatchInfo(extendedDataEntity, adjApprPersonData);
        // The version matching above has already added its own fatal errors. Its result map is
        // keyed by entry id, the unionId set in collectAdjFileMatchParams.
        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);
        // 获取已保存的最新的调薪记录生效日期
        // 按档案范围和调薪项目范围区分
        Set<Long> dbAdjFileIdSet = Arrays.stream(adjApprPersonData).map(item -> item.getLong("adjfile.id")).collect(Collectors.toSet());
        // Only one of these maps is filled, depending on the attribution type; the other stays
        // null, which getMsgByCompareMaxBsed checks before use.
        Map<Long, Date> maxBsedOfFile = null;
        Map<Long, Map<Long, Date>> maxBsedOfFileForAdjBill = null;
        // Salary setting bills compare against the latest date per file.
        if (AdjAttributionType.DECATTRTYPE == attributionType) {
            // 按档案获取定调薪最新生效日期
            maxBsedOfFile = fileApplicationService.getMaxBsedOfRecordForDecType(dbAdjFileIdSet);
        } else if (AdjAttributionType.ADJATTRTYPE == attributionType) {
            // 按档案和调薪项目获取最新的调薪生效日期
            Map<Long, Set<Long>> fileItemIdMap = getFileItemMap(adjApprPersonData);
            // Adjustment bills compare against the latest date per file and item, using the
            // file-to-item map built from the entries.
            maxBsedOfFileForAdjBill = fileApplicationService.getMaxBsedOfRecordForAdjType(fileItemIdMap);
        }
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            Long adjFileId = adjPersonDyObj.getLong("adjfile.id");
            String number = adjPersonDyObj.getString("number");
            DynamicObjectCollection adjApprPersonEntryDyObjs =
                    adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                //生效日期
                Date entBsed = adjApprPersonEntryDyObj.getDate("salbsed");
                // Entries without an effective date are skipped here, just as they are left out of
                // the matching parameters.
                if (entBsed == null) {
                    continue;
                }
                Long stdItemId = adjApprPersonEntryDyObj.getLong("standarditem.id");
                // 唯一ID
                String pkID = adjApprPersonEntryDyObj.getString("id");
                // A missing result gives null, which getMsgByFileMatchResult treats as no error,
                // so the date comparison still runs.
                AdjfileMatchResult adjfileMatchResult = matchResultMap.get(pkID);
                // A result that exists but has no file version was already reported during
                // matching, so the date check is skipped to avoid a second message.
                boolean hasError = getMsgByFileMatchResult(errorMessageList, number, adjfileMatchResult);
                // 匹配不到档案版本时不做后续校验
                if (hasError) {
                    continue;
                }
                getMsgByCompareMaxBsed(attributionType, errorMessageList, maxBsedOfFile, maxBsedOfFileForAdjBill, adjFileId, number, entBsed,
                    stdItemId);
            }
        }
        // Identical messages are removed before reporting, for example when several entries of one
        // person give the same number and the same dates.
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(extendedDataEntity, errorMsg));
    }

    /**
     * Adds a message and returns true when the entry's effective date is not later than the latest
     * saved effective date for its file, or for its file and item on adjustment bills.
     */
    private boolean getMsgByCompareMaxBsed(AdjAttributionType attributionType, List<String> errorMessageList,
                                           Map<Long, Date> maxBsedOfFile, Map<Long, Map<Long, Date>> maxBsedOfFileForAdjBill, Long adjFileId,
                                           String number, Date entBsed, Long stdItemId) {
        Date maxBsed = null;
        // 根据是定薪还是调薪分别取最大值
        if (maxBsedOfFile != null && AdjAttributionType.DECATTRTYPE == attributionType) {
            maxBsed = maxBsedOfFile.get(adjFileId);
        } else if (maxBsedOfFileForAdjBill != null && AdjAttributionType.ADJATTRTYPE == attributionType) {
            Map<Long, Date> adjFileToItemMaxDateEntityMap = maxBsedOfFileForAdjBill.get(adjFileId);
            if (adjFileToItemMaxDateEntityMap != null) {
                maxBsed = adjFileToItemMaxDateEntityMap.get(stdItemId);
            }
        }
        // No earlier record means nothing to compare against, so the entry passes.
        if (maxBsed == null) {
            return false;
        }
        // The test is "<= 0", so an entry dated on the same day as the latest saved record also
        // fails.
        if (entBsed.compareTo(maxBsed) <= 0) {
            // Both dates are formatted with the display format of the "bsed" field of
            // "hcdm_salaryadjrecord".
            String formatEntBsed = HRInteDateTimeUtil.formatDate("hcdm_salaryadjrecord", "bsed", entBsed);
            String formatMaxBsed = HRInteDateTimeUtil.formatDate("hcdm_salaryadjrecord", "bsed", maxBsed);
            errorMessageList.add(String.format(Locale.ROOT,
                ResManager.loadKDString("工号（%1$s）：定调薪生效日期（%2$s）必须大于上一次定调薪生效日期（%3$s）。",
                    "DecAdjApprBaseValidator_11",
                    "swc-hcdm-opplugin", new Object[0]), number, formatEntBsed, formatMaxBsed));
            return true;
        }
        return false;
    }

    /**
     * Returns true only when a match result exists but has no file version. A null result returns
     * false, so the caller goes on to the date comparison.
     */
    private boolean getMsgByFileMatchResult(List<String> errorMessageList, String number, AdjfileMatchResult adjfileMatchResult) {
        if (null != adjfileMatchResult && adjfileMatchResult.getAdjfileVersion() == null) {
            // 未匹配到档案版本的错误已在档案版本匹配校验中提示
            return true;
        }
        return false;
    }

    /**
     * Reports an item that appears more than once among one person's entries. Duplicates are
     * checked per person only, so two people with the same item are fine.
     */
    protected void checkStandardItemRepeat(ExtendedDataEntity extendedDataEntity, DynamicObject[] adjApprPersonData) {
        if (!needValidateByOpkeyAndBillStatusNew("checkStandardItemRepeat", extendedDataEntity.getDataEntity().getString("billstatus"),
                extendedDataEntity.getDataEntity().getBoolean("isdraft"))) {
            return;
        }
        Set<Long> stdItemSet = new HashSet<>(16);
        List<String> errorMessageList = new ArrayList<>(adjApprPersonData.length);
        String msgTpl = ResManager.loadKDString("档案%1$s:定调薪项目%2$s重复，请调整。",
            "DecAdjApprBaseValidator_12",
            "swc-hcdm-opplugin", new Object[0]);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            // The set is cleared for each person, so it only ever holds the current person's item
            // ids.
            stdItemSet.clear();
            String adjFileNumber = adjPersonDyObj.getString("adjfile.number");
            DynamicObjectCollection adjApprPersonEntryDyObjs =
                    adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                long stdItemId = adjApprPersonEntryDyObj.getLong("standarditem.id");
                String stdItemName = adjApprPersonEntryDyObj.getString("standarditem.name");
                // Entries without an item (id 0) are ignored.
                if (stdItemId > 0) {
                    boolean add = stdItemSet.add(stdItemId);
                    // Every repeat beyond the first adds a message. Example: items 5, 5, 5 give
                    // two identical messages, which are merged at the dedupe step below.
                    if (!add) {
                        String errorMsg = String.format(Locale.ROOT, msgTpl, adjFileNumber, stdItemName);
                        errorMessageList.add(errorMsg);
                    }
                }
            }
        }
        stdItemSet.clear();
        errorMessageList = errorMessageList.stream().distinct().collect(Collectors.toList());
        errorMessageList.forEach(errorMsg -> addFatalErrorMessage(extendedDataEntity, errorMsg));
    }

    /**
     * Maps each file id to the set of item ids found in its entries; the result is used to query
     * the latest effective dates for adjustment bills.
     */
    private static Map<Long, Set<Long>> getFileItemMap(DynamicObject[] adjApprPersonData) {
        Map<Long, Set<Long>> fileToItemMap = new HashMap<>(adjApprPersonData.length);
        long fileId;
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            fileId = adjPersonDyObj.getLong("adjfile.id");
            DynamicObjectCollection adjApprPersonEntryDyObjs
                = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntryDyObj : adjApprPersonEntryDyObjs) {
                long itemId = adjApprPersonEntryDyObj.getLong("standarditem.id");
                // Rows without a file are skipped. A file whose entries all have item id 0 still
                // gets an empty set.
                if (fileId > 0) {
                    Set<Long> itemIdList =
                            fileToItemMap.computeIfAbsent(fileId, value -> Sets.newHashSet());
                if (itemId > 0){
                    itemIdList.add(itemId);
                }
                }
            }
        }
        return fileToItemMap;
    }


    /**
     * @description 校验员工档案版本匹配结果
     * @param dataEntity 业务数据
     * @return 档案版本匹配结果
     */
    private Map<String, AdjfileMatchResult> checkAdjFileVersionMatchInfo(ExtendedDataEntity dataEntity, DynamicObject[] adjApprPersonData) {
        // Matches each dated entry to a file version and a pay-structure version valid at its
        // dates, adds fatal errors for some problems, and returns the match results keyed by entry
        // id. Missing stored version ids, missing depemp, no matched file version and no matched
        // pay-structure version become fatal errors. No result, differing version ids and an item
        // missing from the pay-structure version are only logged.
        List<String> errMsg = new ArrayList<>(10);
        String noMatchResultTip = ResManager.loadKDString("%1$s：%2$s没有匹配到有效的档案版本，请调整生失效日期。",
                "AdjApproveBillEdit_23", "swc-hcdm-formplugin", new Object[0]);
        String noStdScmMatchResultTip = ResManager.loadKDString("%1$s（%2$s）：%3$s没有匹配到有效的薪酬体系版本，请调整生失效日期。",
                "AdjApproveBillEdit_27", "swc-hcdm-formplugin", new Object[0]);
        String noFileTip = ResManager.loadKDString("%1$s（%2$s）：%3$s档案版本为空，没有匹配到有效的档案版本，请调整生失效日期。",
                "AdjApproveBillEdit_24", "swc-hcdm-formplugin", new Object[0]);
        String noStdScmTip = ResManager.loadKDString("%1$s（%2$s）：%3$s薪酬体系版本为空，没有匹配到有效的薪酬体系版本，请调整生失效日期。",
                "AdjApproveBillEdit_25", "swc-hcdm-formplugin", new Object[0]);
        String noDepEmpTip = ResManager.loadKDString("%1$s（%2$s）：%3$s组织人为空，没有匹配到有效的档案版本或档案版本对应的组织人为空，请调整生失效日期。",
                "AdjApproveBillEdit_26", "swc-hcdm-formplugin", new Object[0]);
        String filevNotMatchTip = ResManager.loadKDString("%1$s：%2$s档案版本信息发生变更，导致档案版本不匹配，请调整生失效日期。",
                "AdjApproveBillEdit_28", "swc-hcdm-formplugin", new Object[0]);
        String stdScmvNotMatchTip = ResManager.loadKDString("%1$s：%2$s薪酬体系版本信息发生变更，导致薪酬体系版本不匹配，请调整生失效日期。",
                "AdjApproveBillEdit_29", "swc-hcdm-formplugin", new Object[0]);
        String  fileStdScmItemNotMatchTip = ResManager.loadKDString("%1$s：%2$s定调薪项目与薪酬体系版本不匹配，请调整定调薪项目。",
                "AdjApproveBillEdit_30", "swc-hcdm-formplugin", new Object[0]);
        // 组装数据
        List<AdjFileMatchParam> params = new ArrayList<>(adjApprPersonData.length);
        collectAdjFileMatchParams(adjApprPersonData, params);
        // 执行匹配
        boolean skipCheckPermission = getOption().tryGetVariableValue("skipCheckDataPermission", new RefObject());
        AdjApprovalApplicationService adjApprovalApplicationService =
                DomainFactory.getInstance(AdjApprovalApplicationService.class);
        Map<String, AdjfileMatchResult> matchResultMap =
                adjApprovalApplicationService.matchAdjFileVersionWithBsedForBill(params, true, skipCheckPermission);
        // With no results, no error is added and an empty map is returned. checkEffectiveDate then
        // finds no result for any entry and goes straight to its date comparison.
        if (matchResultMap == null || matchResultMap.isEmpty()) {
            return new HashMap<>(16);
        }

        // A table keyed by (file version id, pay-structure version id) and giving the item ids
        // allowed for that pair, used for the item check at the end of the loop.
        HashBasedTable<Long, Long, Set<Long>> fileScmItemIds = AdjPersonPackageHelper.getStdScmVersionItemIds(matchResultMap);
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            long adjFileBoId = adjPersonDyObj.getLong("adjfile.id");
            // Rows without a file are skipped, just as in collectAdjFileMatchParams, so they get
            // no match result.
            if (adjFileBoId == 0) {
                //handle things if adj person hasn't adj File
                continue;
            }
            String name = adjPersonDyObj.getString("name");
            String number = adjPersonDyObj.getString("number");
            DynamicObjectCollection dyColl = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            long itemId;
            for (DynamicObject entDy : dyColl) {
                String itemName = entDy.getString("standarditem.name");
                itemId = entDy.getLong("standarditem.id");
                if (itemId == 0) {
                    //handle things if adj person hasn't adj item
                    continue;
                }
                // The checks run in a fixed order: stored file version, stored pay-structure
                // version, depemp, match result, matched file version, matched pay-structure
                // version. Each failure ends that entry's checks, so an entry gets at most one
                // fatal message.
                long adjFilevId = entDy.getLong("adjfilevent.id");
                if (adjFilevId == 0) {
                    //handle things if adj person hasn't adj file version
                    errMsg.add(String.format(Locale.ROOT, noFileTip, name, number, itemName));
                    continue;
                }
                long stdScmvId = entDy.getLong("stdscmvent.id");
                if (stdScmvId == 0) {
                    //handle things if adj person hasn't std scm version
                    errMsg.add(String.format(Locale.ROOT, noStdScmTip, name, number, itemName));
                    continue;
                }

                //handle things if adj person hasn't depemp
                long depempId = entDy.getLong("depempent.id");
                if (depempId == 0) {
                    errMsg.add(String.format(Locale.ROOT, noDepEmpTip, name, number, itemName));
                    continue;
                }
                // Looked up by entry id, which is the unionId set on each parameter.
                AdjfileMatchResult matchResult = matchResultMap.get(entDy.getString("id"));
                if (matchResult == null) {
                    logger.error(String.format(Locale.ROOT, noMatchResultTip, number, itemName));
                    continue;
                }
                DynamicObject adjfileVersion = matchResult.getAdjfileVersion();
                if (adjfileVersion == null) {
                    //handle things if adj person hasn't adj file version
                    errMsg.add(matchResult.getAdjFileNotFoundMsg());
                    continue;
                }
                if (adjfileVersion.getLong("id") != adjFilevId) {
                    logger.error(String.format(Locale.ROOT, filevNotMatchTip, number, itemName));
                }
                DynamicObject stdScmVersion = matchResult.getStdScmVersion();
                if (stdScmVersion == null) {
                    errMsg.add(String.format(Locale.ROOT, noStdScmMatchResultTip, name, number, itemName));
                    continue;
                }
                if (stdScmVersion.getLong("id") != stdScmvId) {
                    logger.error(String.format(Locale.ROOT, stdScmvNotMatchTip, number, itemName));
                }
                // The lookup uses the version ids stored on the entry, not the matched ones.
                Set<Long> itemIds = fileScmItemIds.get(adjFilevId, stdScmvId);
                if (itemIds == null || !itemIds.contains(itemId)) {
                    logger.error(String.format(Locale.ROOT, fileStdScmItemNotMatchTip, number,  itemName));
                }
            }
        }
        // Repeated messages, for example from entries of one person that share an item name, are
        // reported once.
        errMsg = errMsg.stream().distinct().collect(Collectors.toList());
        errMsg.forEach(errorMsg -> addFatalErrorMessage(dataEntity, errorMsg));
        return matchResultMap;
    }

    // 组装参数
    private void collectAdjFileMatchParams(DynamicObject[] adjApprPersonData, List<AdjFileMatchParam> params) {
        // Builds one match parameter per entry that has an effective date, for persons that have a
        // file. Entries without an effective date get no parameter and so no match result.
        for (DynamicObject adjPersonDyObj : adjApprPersonData) {
            long adjFileBoId = adjPersonDyObj.getLong("adjfile.id");
            if (adjFileBoId == 0) {
                //handle things if adj person hasn't adj File
                continue;
            }

            String name = adjPersonDyObj.getString("name");
            String number = adjPersonDyObj.getString("number");
            DynamicObjectCollection dyColl = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject entDy : dyColl) {
                String itemName = entDy.getString("standarditem.name");
                Date entBsed = entDy.getDate("salbsed");
                if (entBsed == null) {
                    continue;
                }
                Date entBsled = entDy.getDate("salbsled");
                // An open end date is replaced by the system maximum, so the match covers all
                // dates from the effective date onward.
                if (entBsled == null) {
                    // 如果为空，置为最大值
                    entBsled = SWCDateTimeUtils.getMaxBsled();
                }
                AdjFileMatchParam param = new AdjFileMatchParam();
                param.setMatchUnEffect(true);
                param.setAdjFileBoId(adjFileBoId);
                param.setBsed(entBsed);
                param.setBsled(entBsled);
                // The entry id becomes the key of the returned result map, which is how the match
                // callers find each entry's result.
                param.setUnionId(entDy.getString("id"));

                params.add(param);
            }
        }
    }
}
