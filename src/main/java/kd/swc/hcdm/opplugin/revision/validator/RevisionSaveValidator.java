/*
 * Checks the rows of one or more salary-adjustment revision bills before save and adds a fatal
 * error message to each bill whose rows break a rule. validate runs staged checks over every
 * bill's "revisionentry" rows: date range, file-version match, whether the version's assignment is
 * still usable, file status for the "addnew" and "revise" modes, structure and item membership,
 * admin-org permission, calc type, in-transit bills, and grade and rank. The early stages return
 * as soon as any bill fails, so each later stage can assume the earlier ones passed. The last
 * stages only add messages. Each lookup is made once for all bills, and the resulting maps are
 * handed to per-bill helper methods.
 */
package kd.swc.hcdm.opplugin.revision.validator;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.adjapprbill.matchbsed.ShowMatchTipHelper;
import kd.swc.hcdm.business.adjapprbill.matchbsed.ShowMatchTipVo;
import kd.swc.hcdm.business.decadjrecordrevision.DecAdjRecordRevisionHelper;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.util.MultiLangHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 定调薪修正保存校验
 */

public class RevisionSaveValidator extends AbstractValidator {
    /**
     * Shared by all instances. Most of its info lines trace the ids and keys used in matching and
     * in the permission checks.
     */
    private static final Log logger = LogFactory.getLog(RevisionSaveValidator.class);
    /**
     * Fetched once per validator instance and reused by the version-availability,
     * influenced-history and max-effective-date lookups.
     */
    private final AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);

    @Override
    public void validate(){
        // Each element wraps one bill. Messages are attached per bill, so a failing bill is
        // reported without masking the others.
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // With no bills there is nothing to check, and no lookup is made.
        if (ArrayUtils.isEmpty(dataEntities)){
            return;
        }
        // The "type" option selects the mode. "addnew" runs the status, reason-type and
        // effective-date checks; "revise" runs only the status check. Any other value, including
        // the empty default, skips both branches.
        String type = getOption().getVariableValue("type", "");

        // 1. 校验生失效日期
        List<DynamicObject> dynamicObjects = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .collect(Collectors.toList());
        // Combined with |= so every bill is checked and gets its own date messages before the
        // method gives up. Returning on the first failure would hide errors in the remaining
        // bills.
        boolean isFail = false;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
            isFail |= validateBsledAndBsed(dataEntity, entryDys);
        }
        // Later stages build match keys and compare effective dates from these dates, so they only
        // run once every row has a usable range.
        if (isFail){
            return;
        }

        // 1.2 校验定调薪档案版本是否匹配
        Set<Long> salaryAdjFileVersionSet = new HashSet<>(16);
        isFail = checkMatchAdjfileVersion(dataEntities, salaryAdjFileVersionSet);
        if (isFail) {
            return;
        }
        // 1.3 校验档案版本关联的任职是否可用
        Map<Long, Boolean> checkResult = adjFileApplicationService.checkEmpposorgrelAvailable(salaryAdjFileVersionSet);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // isFail is known to be false on entry here, so the |= keeps the result of every bill,
            // and each bill receives its own messages.
            isFail |= !validateEmpposorgrelAvailable(checkResult, dataEntity,
                    ResManager.loadKDString("定调薪项目（{0}）：档案版本关联任职已废弃，请调整档案基本信息。",
                            "RevisionSaveValidator_23", "swc-hcdm-opplugin"));
        }
        if (isFail){
            return;
        }

        // Collects the file boids of all rows. Both mode branches reuse this set, and later it is
        // passed to the lookup of initialization records.
        Set<Long> salaryAdjFileBoidSet = dynamicObjects.stream()
                .flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                .map(dy -> dy.getLong("salaryadjfile_r.boid"))
                .collect(Collectors.toSet());
        // Checks run per bill in order: status, then single reason type, then effective date. The
        // loop stops at the first bill that fails. validateEffectiveDate reads the reason type
        // from the first row only, so it is only sound after validateSalaryAdjRsnType has passed
        // for that bill.
        if ("addnew".equals(type)) {
            // 2. 校验档案状态、定调薪类型及生效日期
            Map<Long, DynamicObject> adjFileMap = DecAdjRecordRevisionHelper.getAdjFilesByBoIds(salaryAdjFileBoidSet);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                isFail = validateAdjFileStatus(adjFileMap, dataEntity,
                        ResManager.loadKDString("新增定调薪数据时，定调薪档案状态必须为已审核或已失效。",
                                "RevisionSaveValidator_12", "swc-hcdm-opplugin"));
                if (isFail) {
                    break;
                }
                isFail = validateSalaryAdjRsnType(dataEntity);
                if (isFail) {
                    break;
                }
                isFail = validateEffectiveDate(dataEntity);
                if (isFail) {
                    break;
                }
            }
            if (isFail) {
                return;
            }
        }
        // 增加修正时的校验，修正：只能是已审核或已失效，新增：已审核或已失效
        if ("revise".equals(type)) {
            // Revision mode only checks file status. It reloads the files by the same boid set
            // because the addnew map is scoped to its own branch.
            Map<Long, DynamicObject> adjFileMap = DecAdjRecordRevisionHelper.getAdjFilesByBoIds(salaryAdjFileBoidSet);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                isFail = validateAdjFileStatus(adjFileMap, dataEntity,
                        ResManager.loadKDString("修正定调薪数据时，定调薪档案必须是“已审核”或“已失效”状态。",
                                "RevisionSaveValidator_22", "swc-hcdm-opplugin"));
                if (isFail) {
                    break;
                }
            }
            if (isFail) {
                return;
            }
        }

        // 5. 校验标准项目和薪酬体系是否存在关系
        Set<Long> stdScmVIdSet = dynamicObjects.stream()
                .flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                .map(dy -> dy.getLong("stdscm_p.id")).collect(Collectors.toSet());
        // One batch query loads the pay-scheme versions of every row across all bills.
        // validateStandardItemAndStdScm only reads from this map.
        Map<Long,DynamicObject> stdScmMap = DecAdjRecordRevisionHelper.getStdScmMapByVidSet(stdScmVIdSet);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // Accumulated with |= so that every bill reports its structure and item problems
            // before validation stops.
            isFail |= validateStandardItemAndStdScm(dataEntity, stdScmMap);
        }
        if (isFail){
            return;
        }

        // 6. 校验管理范围
        // 获取所有相关的调薪记录
        Map <String, List<DynamicObject>> influencedHisData = adjFileApplicationService.getInfluencedHisDataByFileBoidAndItemId(dynamicObjects);
        // Fetches the set of admin-org ids that the permission check accepts for these fixed
        // permission arguments. checkAdminOrg applies no restriction when the set is empty.
        Set<Long> adminOrgSet = SWCPermissionServiceHelper.getAdminOrgSetByPermItem("0VO5EV13=I9W",
                "hcdm_salaryadjrecordquery", "47156aff000000ac",
                "hcdm_decadjrelperson.assoadminorg");
        logger.info("RevisionSaveValidator adminOrgSet is {}" , adminOrgSet);

        // Flattens the history lists so that the related-person info for every record is loaded in
        // one query.
        List<DynamicObject> recordDyList = influencedHisData.values()
                .stream().flatMap(Collection::stream)
                .collect(Collectors.toList());
        logger.info("RevisionSaveValidator recordDyList id list is {}" ,
                recordDyList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        // Keyed by related-person id, the same value that checkAdminOrg reads from each record's
        // "relpersonid".
        Map<Long, DynamicObject> decAdjPersonInfoMap = DecAdjRecordRevisionHelper.getDecAdjPersonInfoByRecord(recordDyList);
        if (!CollectionUtils.isEmpty(decAdjPersonInfoMap)) {
            logger.info("RevisionSaveValidator decAdjPersonInfoMap key is {}" , decAdjPersonInfoMap.keySet());
        }
        // From here on the checks only add messages and never return early, so one bill can
        // collect permission, calc-type, in-transit and grade/rank errors together.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            checkAdminOrg(adminOrgSet, decAdjPersonInfoMap, influencedHisData, dataEntity);
            checkCalcType(dataEntity);
        }

        // 8. 校验当前任职的正在审批中的业务是否存在，如果存在这不支持做定调薪修正的操作。
        Set<Long> depEmpIds = dynamicObjects.stream()
                .flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                .map(dy -> dy.getLong("depemp_p.id"))
                .collect(Collectors.toSet());
        // Resolves assignments to employees and then back to all of each employee's assignments.
        // This lets a bill in transit on another assignment of the same person also block the row.
        Map<Long, Long> depEmpAndEmployeeId = CommonHcdmBizHelper.queryEmployeeByDepEmp(depEmpIds);
        Set<Long> employeeIds = new HashSet<>(depEmpAndEmployeeId.values());
        Map<Long, Set<Long>> employeeDepEmp = CommonHcdmBizHelper.queryDepEmpByEmployee(employeeIds);
        Set<Long> moreDepempIds = new HashSet<>(depEmpIds.size());
        for (Set<Long> value : employeeDepEmp.values()) {
            moreDepempIds.addAll(value);
        }

        // These bill numbers are keyed by employee id, while the candidate applications on the
        // next line are keyed by assignment id. checkOnBoardOtherBillsForAdjFile reads each map
        // with the matching key.
        Map<Long, Set<String>> adjBillMap = CommonHcdmBizHelper.getInvalidAdjBillByEmployeeId(employeeIds);
        Map<Long, Set<String>> candSetMap = CommonHcdmBizHelper.getCandSetSalApplidInTransitMap(moreDepempIds);
        Map<Long, List<DynamicObject>> initMap = new HashMap<>(16);
        // A failing lookup is logged and ignored. initMap then stays empty, so no row is blocked
        // by initialization records.
        try {
            initMap.putAll(CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId(salaryAdjFileBoidSet));
        } catch (Exception ex) {
            logger.error("CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId error:", ex);
        }
        // 10. 校验薪等、薪档是否填写
        Map<Long, Map<Long, Boolean>> itemUseRankFlag = DecAdjRecordRevisionHelper.getItemUseRankFlag(
                dynamicObjects.stream().flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream()).collect(Collectors.toList()));
        // Both checks only add messages. The in-transit check also reports rows that have no
        // reason type.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            checkOnBoardOtherBillsForAdjFile(adjBillMap, initMap, candSetMap, dataEntity, depEmpAndEmployeeId, employeeDepEmp);
            validateGradeAndRank(dataEntity, itemUseRankFlag);
        }
    }

    /**
     * Builds one match request per distinct combination of file boid, item, start date and end
     * date, and sends them in one batch call. It then walks the rows again, rebuilding the same
     * key to find each row's result. A row with no effective date is skipped in both passes.
     * Returns true if any row failed. The stored version id of every row that passed is added to
     * salaryAdjFileVersionSet.
     */
    private boolean checkMatchAdjfileVersion(ExtendedDataEntity[] dataEntities, Set<Long> salaryAdjFileVersionSet) {
        List<AdjFileMatchParam> matchFileParams = new ArrayList<>(10);
        Set<String> unionIds = new HashSet<>(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
            if (CollectionUtils.isEmpty(entryDys)) {
                continue;
            }
            for (DynamicObject entry : entryDys) {
                Date entBsed = entry.getDate("bsed_r");
                if (entBsed == null) {
                    continue;
                }
                Long adjFileId = entry.getLong("salaryadjfile_r.boid");
                Long stdItemId = entry.getLong("standarditem_r.id");
                // An empty end date is replaced by SWCDateTimeUtils.getMaxBsled(), so open-ended
                // rows produce a stable key. The second pass applies the same substitution so that
                // its lookups hit.
                Date entBsled = entry.getDate("bsled_r") == null ? SWCDateTimeUtils.getMaxBsled() : entry.getDate("bsled_r");
                String unionId = DecAdjApprCreateGridHelper.combineStrings(
                        String.valueOf(adjFileId),
                        String.valueOf(stdItemId),
                        SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd"),
                        SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd"));
                // Set.add returns false for a key already seen. Two rows with the same file, item
                // and dates therefore share one match request and later read the same result.
                if (unionIds.add(unionId)) {
                    AdjFileMatchParam fileMatchParam = new AdjFileMatchParam();
                    fileMatchParam.setAdjFileBoId(adjFileId);
                    fileMatchParam.setBsed(entBsed);
                    fileMatchParam.setBsled(entBsled);
                    fileMatchParam.setUnionId(unionId);
                    matchFileParams.add(fileMatchParam);
                }
            }
        }
        AdjApprovalApplicationService service = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        Map<String, AdjfileMatchResult> adjfileMatchResultMap = service.matchAdjFileVersionWithBsedForRevision(matchFileParams, true, false);
        boolean isFail = false;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
            if (CollectionUtils.isEmpty(entryDys)) {
                continue;
            }
            for (DynamicObject entry : entryDys) {
                Date entBsed = entry.getDate("bsed_r");
                if (entBsed == null) {
                    continue;
                }
                Long adjFileId = entry.getLong("salaryadjfile_r.boid");
                Long stdItemId = entry.getLong("standarditem_r.id");
                Date entBsled = entry.getDate("bsled_r") == null ? SWCDateTimeUtils.getMaxBsled() : entry.getDate("bsled_r");
                String unionId = DecAdjApprCreateGridHelper.combineStrings(
                        String.valueOf(adjFileId), String.valueOf(stdItemId),
                        SWCDateTimeUtils.format(entBsed, "yyyy-MM-dd"),
                        SWCDateTimeUtils.format(entBsled, "yyyy-MM-dd"));
                logger.info("RevisionSaveValidator checkMatchAdjfileVersion unionId is {}", unionId);
                // A key with no result is skipped without any message, so only results that are
                // actually returned can fail a row.
                AdjfileMatchResult adjfileMatchResult = adjfileMatchResultMap.get(unionId);
                if (null == adjfileMatchResult) {
                    continue;
                }
                DynamicObject adjfileVersion = adjfileMatchResult.getAdjfileVersion();
                // No version matched the row's dates. The message comes from the match result's
                // own not-found reason.
                if (null == adjfileVersion) {
                    logger.info("RevisionSaveValidator checkMatchAdjfileVersion AdjfileNotFoundError is {}",
                            adjfileMatchResult.getAdjfileNotFoundErrorEnum().getLocaleName().loadKDString());
                    addFatalErrorMessage(dataEntity, AdjFileApplicationService.msgNoPrefix(adjfileMatchResult));
                    isFail = true;
                } else {
                    // A version matched, but the row has no stored version id. The user must
                    // re-enter the dates so the row is matched again. Only the row's stored id,
                    // never the matched version's id, is collected for the availability check.
                    if (entry.getLong("salaryadjfilevid_r.id") == 0) {
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("定调薪档案版本为空，请调整生效日期重新匹配。", "RevisionSaveValidator_28", "swc-hcdm-opplugin"));
                        isFail = true;
                    } else {
                        salaryAdjFileVersionSet.add(entry.getLong("salaryadjfilevid_r.id"));
                    }
                    logger.info("RevisionSaveValidator checkMatchAdjfileVersion adjfileVersionId is {}", adjfileVersion.getLong("id"));
                }
            }
        }
        return isFail;
    }

    /**
     * Returns false and adds one message per row, with the item name filled into errorMsg, when
     * the row's version id is not mapped to TRUE. A row whose version id is 0 or absent from
     * checkResult therefore always fails.
     */
    private boolean validateEmpposorgrelAvailable(Map<Long, Boolean> checkResult, ExtendedDataEntity dataEntity, String errorMsg) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");
        boolean checkPass = true;
        for (DynamicObject entryDy : entryEntity) {
            long fileId = entryDy.getLong("salaryadjfilevid_r.id");
            String itemName = entryDy.getString("standarditem_r.name");
            if (!checkResult.getOrDefault(fileId, Boolean.FALSE)) {
                checkPass = false;
                addFatalErrorMessage(dataEntity, MessageFormat.format(errorMsg, itemName));
            }
        }
        return checkPass;
    }

    /**
     * A row whose reason type is the adjustment attribution type must have a calc type. Each such
     * row without one gets a message naming its seq. Rows of other types are not checked.
     */
    private void checkCalcType(ExtendedDataEntity dataEntity) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");
        for (DynamicObject entryDy : entryEntity) {
            String adjType = entryDy.getString("salaryadjrsn_r.attributiontype");
            String calcType = entryDy.getString("calctype_r");
            int seq = entryDy.getInt("seq");
            if (AdjAttributionType.ADJATTRTYPE.getCode().equals(adjType) && Strings.isNullOrEmpty(calcType)){
                String errorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("请填写“单据体”第%1$s行：“调薪方式”。", "RevisionSaveValidator_17", "swc-hcdm-opplugin"), seq);
                addFatalErrorMessage(dataEntity, errorMsg);
            }
        }
    }

    // 比较生效日期和失效日期
    private boolean validateBsledAndBsed(ExtendedDataEntity dataEntity, DynamicObjectCollection entryDys){
        boolean fail = false;
        for (DynamicObject entryDy : entryDys) {
            Date mBsed = entryDy.getDate("bsed_r"), mBsled = entryDy.getDate("bsled_r");
            if (Objects.isNull(mBsed) || Objects.isNull(mBsled) || mBsled.compareTo(mBsed) < 0){
                String msg = ResManager.loadKDString("第{0}行：请填写正确的生失效日期，且生效日期要早于失效日期。", "RevisionSaveValidator_01", "swc-hcdm-opplugin", entryDy.getInt("seq"));
                addFatalErrorMessage(dataEntity, msg);
                fail = true;
            }
        }
        return fail;
    }

    /**
     * 校验薪等、薪档：
     * 1. 有标准项目和薪酬标准但未匹配薪等薪档关系时，提示匹配失败
     * 2. 需匹配薪等薪档的定薪行或按薪等薪档调薪的行，薪等必填；标准项目使用薪档时，薪档必填
     */
    private void validateGradeAndRank(ExtendedDataEntity dataEntity, Map<Long, Map<Long, Boolean>> itemUseRankFlag){
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");
        for (DynamicObject entryDy : entryEntity) {
            String adjType = entryDy.getString("salaryadjrsn_r.attributiontype");
            DynamicObject salaryStdDyObj = entryDy.getDynamicObject("salarystd_r");
            DynamicObject stdItemDyObj = entryDy.getDynamicObject("standarditem_r");
            String salaryToGradeAndRankRel = entryDy.getString("salargrel_r");
            String itemName = entryDy.getString("standarditem_r.name");
            // When a row has both an item and a standard but "salargrel_r" is empty, the
            // grade/rank relation was never matched. The match tip is shown instead of the
            // missing-field messages, and the else branch is skipped.
            if (stdItemDyObj != null && salaryStdDyObj != null && StringUtils.isEmpty(salaryToGradeAndRankRel)) {
                ShowMatchTipVo tipVo = new ShowMatchTipVo();
                tipVo.setItemName(itemName);
                addFatalErrorMessage(dataEntity, ShowMatchTipHelper.getGradeRankMatchTip(tipVo));
            } else {
                if (Objects.isNull(salaryStdDyObj)){
                    continue;
                }
                int seq = entryDy.getInt("seq");
                String isMatchGradeRank = entryDy.getString("ismatchgraderank");
                if (SWCStringUtils.equals("1", isMatchGradeRank)) {
                    DynamicObject gradeDyObj = entryDy.getDynamicObject("grade_r");
                    DynamicObject rankDyObj = entryDy.getDynamicObject("rank_r");
                    String calcType = entryDy.getString("calctype_r");
                    // The rank requirement depends on whether the row's item uses ranks, according
                    // to itemUseRankFlag. For an item without ranks, only the grade is required.
                    boolean isUseRank = DecAdjRecordRevisionHelper.checkItemUseRank(entryDy, itemUseRankFlag);
                    String gradeErrorMsg = String.format(Locale.ROOT, ResManager.loadKDString("请填写“单据体”第%1$s行：“薪等”。",
                            "RevisionSaveValidator_14", "swc-hcdm-opplugin"), seq);
                    String rankErrorMsg = String.format(Locale.ROOT, ResManager.loadKDString("请填写“单据体”第%1$s行：“薪档”。",
                            "RevisionSaveValidator_15", "swc-hcdm-opplugin"), seq);
                    // Grade is required for rows of the decision type, and for rows of the
                    // adjustment type whose calc type is GRADE_RANK. Rows of the adjustment type
                    // with any other calc type need neither value.
                    if (AdjAttributionType.DECATTRTYPE.getCode().equals(adjType) ||
                            (AdjAttributionType.ADJATTRTYPE.getCode().equals(adjType) && CalcType.GRADE_RANK.getCode().equals(calcType))){
                        if (gradeDyObj == null) {
                            addFatalErrorMessage(dataEntity, gradeErrorMsg);
                        }
                        if (rankDyObj == null && isUseRank) {
                            addFatalErrorMessage(dataEntity, rankErrorMsg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing is checked when no history records were affected. For each row it looks up the
     * history records under a key made of the file boid text directly followed by the item id. A
     * row fails when a record's related person belongs to an admin org outside adminOrgSet. The
     * break stops after the first such record, so each row yields at most one message.
     */
    private void checkAdminOrg(Set<Long> adminOrgSet, Map<Long, DynamicObject> decAdjPersonInfoMap, Map <String,  List<DynamicObject>> influencedHisData, ExtendedDataEntity dataEntity) {
        if (CollectionUtils.isEmpty(influencedHisData)) {
            return;
        }
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");
        for (DynamicObject entryDy : entryEntity) {
            long fileBoid = entryDy.getLong("salaryadjfile_r.boid");
            long itemId = entryDy.getLong("standarditem_r.id");
            // The key is a plain concatenation with no separator, so a lookup only hits if the
            // service builds its map keys the same way.
            String key = String.valueOf(fileBoid) + itemId;
            List<DynamicObject> influencedHisDataList = influencedHisData.get(key);
            if (!CollectionUtils.isEmpty(influencedHisDataList)) {
                logger.info("RevisionSaveValidator influencedHisDataList is not empty");
                for (DynamicObject influencedRecordData : influencedHisDataList) {
                    long relPersonId = influencedRecordData.getLong("relpersonid");
                    logger.info("RevisionSaveValidator checkAdminOrg relPersonId is {}", relPersonId);
                    // Records without a related person are skipped, as are all records when no
                    // person info was loaded, because the admin org cannot be resolved for them.
                    if (relPersonId == 0 || CollectionUtils.isEmpty(decAdjPersonInfoMap)){
                        continue;
                    }
                    DynamicObject decAdjPersonInfo = decAdjPersonInfoMap.get(relPersonId);
                    if (Objects.isNull(decAdjPersonInfo)) {
                        continue;
                    }
                    logger.info("RevisionSaveValidator decAdjPersonInfo is not empty");
                    // 校验管理范围
                    long assoAdminOrgId = decAdjPersonInfo.getLong("assoadminorg.id");
                    logger.info("RevisionSaveValidator assoAdminOrgId is {}", assoAdminOrgId);
                    logger.info("RevisionSaveValidator adminOrgSet is {}" , adminOrgSet);
                    // An empty adminOrgSet is treated as no restriction, so every org passes.
                    if (!CollectionUtils.isEmpty(adminOrgSet) && !adminOrgSet.contains(assoAdminOrgId)) {
                        String msg = ResManager.loadKDString("{0}（{1}）：暂无{2}行政组织的权限，不允许{3}。",
                                "RevisionSaveValidator_0", "swc-hcdm-opplugin",
                                entryDy.getString("personname_p"),
                                entryDy.getString("empnumber_p"),
                                decAdjPersonInfo.getString("assoadminorg.name"),
                                getOperateName());
                        addFatalErrorMessage(dataEntity, msg);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Supplies the operation label used inside error messages. It re-reads the "type" option, and
     * any value other than "addnew", including an empty one, yields the revision label.
     */
    private String getOperateName() {
        String type = getOption().getVariableValue("type", "");
        if ("addnew".equals(type)) {
            return ResManager.loadKDString("新增",
                    "RevisionSaveValidator_07", "swc-hcdm-opplugin");
        }
        return ResManager.loadKDString("修正",
                "RevisionSaveValidator_08", "swc-hcdm-opplugin");
    }

    /**
     * For each row, collects the in-transit candidate applications, the employee adjustment bills
     * and the initialization records that block it. Any found are joined into one message per row.
     * A row without a reason type gets its own message and is not checked further.
     */
    private void checkOnBoardOtherBillsForAdjFile(Map<Long, Set<String>> invalidAdjApprBillMap,
                                                Map<Long, List<DynamicObject>> invalidAdjRecordMap,
                                                Map<Long, Set<String>> invalidCandSetSalApplMap,
                                                ExtendedDataEntity dataEntity, Map<Long, Long> depEmpAndEmployeeId, Map<Long, Set<Long>> employeeDepEmp) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("revisionentry");
        for (DynamicObject entryDy : entryEntity) {
            Date mBsed = entryDy.getDate("bsed_r"), mBsled = entryDy.getDate("bsled_r");
            DynamicObject salaryAdjRsn = entryDy.getDynamicObject("salaryadjrsn_r");

            if (SWCObjectUtils.isEmpty(salaryAdjRsn)){
                String msg = ResManager.loadKDString("请按要求填写“定调薪类型”。", "RevisionSaveValidator_06", "swc-hcdm-opplugin");
                addFatalErrorMessage(dataEntity, msg);
                continue;
            }
            // 生失效日期都没有发生变化时，不做定调薪的冻结校验
            DynamicObject thisRecord = entryDy.getDynamicObject("thisrecord");
            // When the row still has the same start and end dates as its source record, the
            // revision does not move the dates, so in-transit bills do not block it.
            if (thisRecord != null && thisRecord.getDate("bsed").compareTo(mBsed) == 0 && thisRecord.getDate("bsled").compareTo(mBsled) == 0) {
                continue;
            }
            long depEmpId = entryDy.getLong("depemp_p.id");
            // An assignment that does not resolve to an employee falls back to employee id 0. That
            // key is then used for the employee-keyed lookups that follow.
            Long employeeId = depEmpAndEmployeeId.get(depEmpId) == null ? 0 : depEmpAndEmployeeId.get(depEmpId);
            long fileBoid = entryDy.getLong("salaryadjfile_r.boid");
            Set<String> invalidCandSetSalApplList = Sets.newHashSet();
            if (!CollectionUtils.isEmpty(invalidCandSetSalApplMap)){
                if (invalidCandSetSalApplMap.get(depEmpId) != null){
                    invalidCandSetSalApplList.addAll(invalidCandSetSalApplMap.get(depEmpId));
                }

                // Adds the candidate applications from every assignment of the same employee.
                // Because the result is a set, an application found under several assignments is
                // listed only once.
                Set<Long> moreDepEmpId = employeeDepEmp.getOrDefault(employeeId, Sets.newHashSet());
                // 若一个人在多个组织中任职，需把各个任职经历的校验信息集中到一起。
                for (Long moreId : moreDepEmpId){
                    if (invalidCandSetSalApplMap.get(moreId) != null){
                        invalidCandSetSalApplList.addAll(invalidCandSetSalApplMap.get(moreId));
                    }
                }
            }
            // Adjustment bills are looked up by employee, while initialization records are looked
            // up by file boid. When a source map is empty, an empty collection is used instead, so
            // that kind adds nothing.
            Set<String> invalidAdjApprBillList = CollectionUtils.isEmpty(invalidAdjApprBillMap) ? Sets.newHashSet() : invalidAdjApprBillMap.get(employeeId);
            List<DynamicObject> invalidAdjRecordList = CollectionUtils.isEmpty(invalidAdjRecordMap) ? Lists.newArrayList() : invalidAdjRecordMap.get(fileBoid);
            String candApprErrorMsg;
            if (!CollectionUtils.isEmpty(invalidCandSetSalApplList)){
                candApprErrorMsg = ResManager.loadKDString("候选人定薪申请单（单据编号：{0}）", "RevisionSaveValidator_02", "swc-hcdm-opplugin",
                        String.join(MultiLangHelper.getMultiLangCommaDelimiter(), invalidCandSetSalApplList));
            } else {
                candApprErrorMsg = "";
            }
            String adjApprErrorMsg;
            if (!CollectionUtils.isEmpty(invalidAdjApprBillList)){
                adjApprErrorMsg = ResManager.loadKDString("员工定调薪申请单（单据编号：{0}）", "RevisionSaveValidator_03", "swc-hcdm-opplugin",
                        String.join(MultiLangHelper.getMultiLangCommaDelimiter(), invalidAdjApprBillList));
            } else {
                adjApprErrorMsg = "";
            }
            String adjRecordErrorMsg;
            if (!CollectionUtils.isEmpty(invalidAdjRecordList)) {
                adjRecordErrorMsg = ResManager.loadKDString("初始化", "RevisionSaveValidator_04", "swc-hcdm-opplugin");
            } else {
                adjRecordErrorMsg = "";
            }
            // Only non-empty parts are kept and they are joined with "/". For example, candidate
            // applications plus an initialization record give "candidate part/initialization", and
            // an empty list adds no message.
            List<String> allBillErrorMsgList = Lists.newArrayList();
            if (!Strings.isNullOrEmpty(candApprErrorMsg)) {
                allBillErrorMsgList.add(candApprErrorMsg);
            }
            if (!Strings.isNullOrEmpty(adjApprErrorMsg)) {
                allBillErrorMsgList.add(adjApprErrorMsg);
            }
            if (!Strings.isNullOrEmpty(adjRecordErrorMsg)) {
                allBillErrorMsgList.add(adjRecordErrorMsg);
            }
            if (!allBillErrorMsgList.isEmpty()) {
                String msg = ResManager.loadKDString("{0}（{1}）：存在正在进行中的{2}，无法进行定调薪数据{3}。",
                        "RevisionSaveValidator_05", "swc-hcdm-opplugin",
                        entryDy.getString("personname_p"),
                        entryDy.getString("empnumber_p"),
                        String.join("/", allBillErrorMsgList),
                        getOperateName());
                addFatalErrorMessage(dataEntity, msg);
            }
        }
    }

    // 校验薪酬结构以及工资体系
    private boolean validateStandardItemAndStdScm(ExtendedDataEntity dataEntity,Map<Long,DynamicObject> stdScmMap) {
        DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
        if (CollectionUtils.isEmpty(entryDys)){
            return false;
        }
        boolean fail = false;
        for (int rowIndex = 0; rowIndex < entryDys.size(); rowIndex++) {
            DynamicObject entryDy = entryDys.get(rowIndex);
            // 检查储存的薪酬体系版本是否存在
            long stdScmVid = entryDy.getLong("stdscm_p.id");
            if (stdScmVid == 0){
                String msg = ResManager.loadKDString("第{0}行：薪酬体系为空，请先设置薪酬体系。",
                        "RevisionSaveValidator_26", "swc-hcdm-opplugin", entryDy.getInt("seq"));
                addFatalErrorMessage(dataEntity, msg);
                fail = true;
                continue;
            }
            Long stdItemId = entryDy.getLong("standarditem_r.id");
            long salaryStructureId = entryDy.getLong("salaystructure_p.id");
            if (salaryStructureId == 0){
                String msg = ResManager.loadKDString("第{0}行：薪酬结构为空，请先设置薪酬结构。",
                        "RevisionSaveValidator_27", "swc-hcdm-opplugin", entryDy.getInt("seq"));
                addFatalErrorMessage(dataEntity, msg);
                fail = true;
                continue;
            }
            // A scheme version that did not load into stdScmMap is skipped without a message, so
            // the membership checks below only run for loaded schemes.
            DynamicObject stdScmDy = stdScmMap.get(stdScmVid);
            if (Objects.isNull(stdScmDy)){
                continue;
            }
            // 检查薪酬体系是否存在薪酬结构
            DynamicObjectCollection salaryStructureDys = stdScmDy.getDynamicObjectCollection("salaystructure");
            // The structure check applies only when the scheme lists structures. With an empty
            // list, the row goes straight on to the item check.
            if (!CollectionUtils.isEmpty(salaryStructureDys)){
                Set<Long> salaryStructureDyIds = salaryStructureDys.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toSet());
                if (!salaryStructureDyIds.contains(salaryStructureId)){
                    String msg = ResManager.loadKDString("第{0}行：{1}薪酬体系中未包含{2}，导致无法匹配相关信息，请先在薪酬体系中设置。",
                            "RevisionSaveValidator_21", "swc-hcdm-opplugin", entryDy.getInt("seq"), stdScmDy.getString("name"), entryDy.getString("salaystructure_p.name"));
                    addFatalErrorMessage(dataEntity, msg);
                    fail = true;
                    continue;
                }
            }

            // 检查薪酬结构度量项是否存在标准项目
            DynamicObjectCollection entryEntity = stdScmDy.getDynamicObjectCollection("entryentity");
            // Only scheme entries whose structure equals the row's structure are kept. An item
            // configured under another structure of the same scheme does not count.
            Set<Long> standardItemIdSet = entryEntity.stream()
                    .filter(entry -> entry.getLong("salstructurent.id") == salaryStructureId)
                    .map(dy -> dy.getLong("standarditem.id"))
                    .collect(Collectors.toSet());
            // A row with item id 0 passes, because it has no item to look for.
            if (!standardItemIdSet.contains(stdItemId) && stdItemId != 0){
                String msg = ResManager.loadKDString("第{0}行：{1}薪酬体系中未包含{2}，导致无法匹配相关信息，请先在薪酬结构和薪酬体系中设置。",
                        "RevisionSaveValidator_19", "swc-hcdm-opplugin", entryDy.getInt("seq"), stdScmDy.getString("name"), entryDy.getString("standarditem_r.name"));
                addFatalErrorMessage(dataEntity, msg);
                fail = true;
            }
        }
        return fail;
    }

    /**
     * Sorts row seqs by reason type into decision rows and adjustment rows. It fails only when
     * both groups are non-empty, for example rows 1 and 3 as decision and row 2 as adjustment, and
     * then adds one message listing both groups. Rows whose type is neither are ignored.
     */
    private boolean validateSalaryAdjRsnType(ExtendedDataEntity dataEntity) {
        boolean fail = false;
        DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
        if (CollectionUtils.isEmpty(entryDys)){
            return fail;
        }

        List<String> decTypeRowIndexList = Lists.newArrayListWithExpectedSize(entryDys.size());
        List<String> adjTypeRowIndexList = Lists.newArrayListWithExpectedSize(entryDys.size());
        for (DynamicObject entryDy : entryDys) {
            String salaryAdjRsnType = entryDy.getString("salaryadjrsn_r.attributiontype");
            if (AdjAttributionType.DECATTRTYPE.getCode().equals(salaryAdjRsnType)){
                decTypeRowIndexList.add(String.valueOf(entryDy.getInt("seq")));
            } else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryAdjRsnType)){
                adjTypeRowIndexList.add(String.valueOf(entryDy.getInt("seq")));
            }
        }

        if (!CollectionUtils.isEmpty(decTypeRowIndexList) && !CollectionUtils.isEmpty(adjTypeRowIndexList)){
            String msg = ResManager.loadKDString("同一次新增需使用相同的定调薪类型（第{0}行为定薪，第{1}行为调薪）。",
                    "RevisionSaveValidator_18", "swc-hcdm-opplugin",
                    String.join(MultiLangHelper.getMultiLangSlightDelimiter(), decTypeRowIndexList),
                    String.join(MultiLangHelper.getMultiLangSlightDelimiter(), adjTypeRowIndexList));
            addFatalErrorMessage(dataEntity, msg);
            fail = true;
        }
        return fail;
    }

    // 1、如果定调薪类型为定薪类型，生效日期必须大于定调薪档案下最大生效日期
    // 2、如果定调薪类型为调薪类型，生效日期必须大于定调薪档案与标准项目下最大生效日期
    private boolean validateEffectiveDate(ExtendedDataEntity dataEntity) {
        boolean validateDateFlag = false;
        DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("revisionentry");
        if (CollectionUtils.isEmpty(entryDys)){
            return validateDateFlag;
        }

        String salaryAdjRsnType = entryDys.get(0).getString("salaryadjrsn_r.attributiontype");
        // Keyed by the file's "id", which also keys the max-date maps read in the loop below, so
        // the lookups match.
        Set<Long> dbAdjFileIdSet = entryDys.stream().map(item -> item.getDynamicObject("salaryadjfile_r").getLong("id")).collect(Collectors.toSet());
        Map<Long, Date> maxBsedOfFile = null;
        Map<Long, Map<Long, Date>> maxBsedOfFileForAdjBill = null;
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(salaryAdjRsnType)) {
            //定调薪档案下最大生效日期
            maxBsedOfFile = adjFileApplicationService.getMaxBsedOfRecordForDecType(dbAdjFileIdSet);
        } else if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryAdjRsnType)){
            // 档案与标准项目的对应关系
            Map<Long, Set<Long>> fileItemIdMap = getFileItemMapFromEntry(entryDys);
            // 调薪档案与标准项目下最大生效日期记录
            maxBsedOfFileForAdjBill = adjFileApplicationService.getMaxBsedOfRecordForAdjType(fileItemIdMap);
        }

        for (DynamicObject entry : entryDys) {
            Date entBsed = entry.getDate("bsed_r");
            if (entBsed == null) {
                continue;
            }
            Long adjFileId = entry.getLong("salaryadjfile_r.id");
            Long stdItemId = entry.getLong("standarditem_r.id");
            String number = entry.getString("empnumber_p");
            // 定调薪档案下已有的最大生效日期
            Date maxBsed = null;
            if (maxBsedOfFile != null && AdjAttributionType.DECATTRTYPE.getCode().equals(salaryAdjRsnType)) {
                maxBsed = maxBsedOfFile.get(adjFileId);
            } else if (maxBsedOfFileForAdjBill != null && AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryAdjRsnType)){
                Map<Long, Date> adjFileToItemMaxDateEntityMap = maxBsedOfFileForAdjBill.get(adjFileId);
                if (adjFileToItemMaxDateEntityMap != null){
                    // 获取档案下该标准项目最大的生效日期
                    maxBsed = adjFileToItemMaxDateEntityMap.get(stdItemId);
                }
            }
            // When no earlier record exists for the file, or for the file and item, there is
            // nothing to compare, so the row passes.
            if (maxBsed == null) {
                continue;
            }

            Integer seq = entry.getInt("seq");
            logger.info("entry row seq={}, salaryAdjRsnType={}, adjFileId={}, stdItemId={}, entBsed={}, maxBsed={}",
                    seq, salaryAdjRsnType, adjFileId, stdItemId, entBsed, maxBsed);
            StringBuilder errorMsg = new StringBuilder();

            if (entBsed.compareTo(maxBsed) <= 0) {
                String formatEntBsed = HRInteDateTimeUtil.formatDate("hcdm_salaryadjrecord", "bsed", entBsed);
                String formatMaxBsed = HRInteDateTimeUtil.formatDate("hcdm_salaryadjrecord", "bsed", maxBsed);
                errorMsg.append(MessageFormat.format(ResManager.loadKDString("工号（{0}）："
                                + "定调薪生效日期（{1}）必须大于上一次定调薪生效日期（{2}）。",
                        "RevisionSaveValidator_11", "swc-hcdm-opplugin"), number, formatEntBsed, formatMaxBsed));
                addFatalErrorMessage(dataEntity, errorMsg.toString());
                validateDateFlag = true;
            }
        }
        return validateDateFlag;
    }

    /**
     * Groups item ids by file id for the adjustment-type query. A file with id 0 or below is left
     * out. A file whose rows all have item id 0 still gets an entry, with an empty set.
     */
    private static Map<Long, Set<Long>> getFileItemMapFromEntry(DynamicObjectCollection entryDys) {
        // 每个档案可以对应多个标准项目
        Map<Long, Set<Long>> fileToItemMap = new HashMap<>(16);
        for (DynamicObject entryDy : entryDys) {
            long fileId = entryDy.getLong("salaryadjfile_r.id");
            long itemId = entryDy.getLong("standarditem_r.id");
            if (fileId > 0){
                Set<Long> itemIdList = fileToItemMap.computeIfAbsent(fileId, value -> Sets.newHashSet());
                if (itemId > 0) {
                    itemIdList.add(itemId);
                }
            }
        }
        return fileToItemMap;
    }

    // 调薪档案状态必须为已审核或已失效
    private boolean validateAdjFileStatus(Map<Long, DynamicObject> adjFileMap, ExtendedDataEntity dataEntity, String errorMsg) {
        boolean fail = false;
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObjectCollection entryDys = dynamicObject.getDynamicObjectCollection("revisionentry");
        for (DynamicObject entryDy : entryDys) {
            long adjFileBoid = entryDy.getLong("salaryadjfile_r.id");
            // 查询不到的档案不做状态校验
            DynamicObject adjFileDy = adjFileMap.get(adjFileBoid);
            if (adjFileDy != null) {
                if (!"C".equals(adjFileDy.getString("status")) && !"D".equals(adjFileDy.getString("status"))) {
                    addFatalErrorMessage(dataEntity, errorMsg);
                    fail = true;
                    break;
                }
            }
        }
        return fail;
    }

}
