/*
 * Checks candidate salary-setting applications during save, submit, submit-and-effect and workflow
 * validation, and adds errors that stop the operation for each failing bill. validate first
 * normalizes the salary-system versions on person entries and salary records (fillEntryStdScmVid).
 * It then rebuilds the field-metadata maps that readMetaMustInputInfo reads (initFieldPropMap);
 * both steps must run before any must-input check. Next it gives unsaved bills ids and loads, in
 * batches, every lookup the checks need across all bills. Finally it runs each bill through a
 * fixed chain of checks. Most checks add a message and skip that bill's remaining checks, but a
 * few only add a message and let later checks run.
 */
package kd.swc.hcdm.opplugin.validator.candidatesetsalappl;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapprbill.enums.ExcessControlEnum;
import kd.swc.hcdm.business.adjapprbill.matchbsed.ShowMatchTipHelper;
import kd.swc.hcdm.business.adjapprbill.matchbsed.ShowMatchTipVo;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyService;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.helper.HisDynMatchVersionHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.model.ValidateResult;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Stateful per run: the three property maps below are replaced on every validate call and read by
 * readMetaMustInputInfo, so one instance should not validate two batches at the same time.
 */
public class CandidateValidator extends AbstractValidator {

    /**
     * Used only to log the ids of adjustment files found for the repeated-file check.
     */
    private static final Log LOGGER = LogFactory.getLog(CandidateValidator.class);
    // 提交并生效或工作流校验时必输的字段
    private static final Set<String> mustInputFieldsOnAuditPass = new HashSet<>(16);
    /**
     * Fields in this set count as required no matter what the entity metadata says;
     * readMetaMustInputInfo returns true for them before it looks up any property.
     */
    private static final Set<String> mustInputFieldOnSpecial;
    /**
     * Field name to property for the bill header, filled by initFieldPropMap;
     * readMetaMustInputInfo searches this map first.
     */
    Map<String, IDataEntityProperty> mainFieldPropMap = new HashMap<>(16);
    /**
     * Field name to property for the candsetsalperson entry; searched only when the header map
     * lacks the name.
     */
    Map<String, IDataEntityProperty> personFieldPropMap = new HashMap<>(16);
    /**
     * Field name to property for the persetsalrec records; searched last.
     */
    Map<String, IDataEntityProperty> itemFieldPropMap = new HashMap<>(16);

    static {
        mustInputFieldsOnAuditPass.add("standarditem");
        mustInputFieldsOnAuditPass.add("itembsed");
        // 以下字段始终按必输校验
        mustInputFieldOnSpecial = new HashSet<>(16);
        mustInputFieldOnSpecial.add("depcytype");
        mustInputFieldOnSpecial.add("salarystructure");
        mustInputFieldOnSpecial.add("stdscmvid");
        mustInputFieldOnSpecial.add("adminorg");
        mustInputFieldOnSpecial.add("empgroup");
        mustInputFieldOnSpecial.add("setsalaryeffdt");
    }

    /**
     * Both preparation steps run for every operation key, including keys that skip the checks
     * below, so fillEntryStdScmVid can change isbotp bills even when nothing is validated.
     */
    public void validate() {
        fillEntryStdScmVid();
        initFieldPropMap();
        String operateKey = this.getOperateKey();
        // Any other operation key gets no checks; the four listed keys share the same chain, and
        // later branches single out submit and submiteffect.
        if ("save".equals(operateKey) || "submit".equals(operateKey)
                || "submiteffect".equals(operateKey)
                || "donothing_wfvalidate".equals(operateKey)) {
            ExtendedDataEntity[] dataEntities = this.getDataEntities();
            if (ArrayUtils.isEmpty(dataEntities)) {
                return;
            }

            // Submit needs a workflow process definition for the entity; without one every bill
            // gets the same error and the method returns before any data is loaded.
            if ("submit".equals(operateKey)) {
                Boolean isExistProc = WorkflowServiceHelper.existProcDefByEntityNumber(
                        "hcdm_singlecandsetsalappl");
                if (!isExistProc) {
                    String msg = ResManager.loadKDString("工作流未配置，无法提交。", "CandidateValidator_18",
                            "swc-hcdm-opplugin", new Object[0]);
                    for (ExtendedDataEntity dataEntity : dataEntities) {
                        this.addErrorMessage(dataEntity, msg);
                    }
                    return;
                }
            }

            // 为没有 id 的单据预先分配 id
            long[] ids = DB.genLongIds("T_HCDM_CANDSETSALAPPL", dataEntities.length);
            // ids holds one new id per bill but is used only by bills whose id is 0, and index
            // moves forward only when an id is used, so the array is never overrun. Example: three
            // bills where the second already has id 500 give the first ids[0], the third ids[1],
            // and ids[2] stays unused. The ids must be set here because the maps below are keyed
            // by id and the existing-application lookup excludes bills by id.
            int index = 0;
            List<DynamicObject> applys = Lists.newArrayListWithExpectedSize(dataEntities.length);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject dy = dataEntity.getDataEntity();
                applys.add(dy);
                if (dy.getLong("id") == 0) {
                    dy.set("id", ids[index]);
                    index++;
                }
            }

            // If two bills share an id, the later one wins. After the assignment above, new bills
            // no longer all collide on id 0.
            Map<Long, DynamicObject> idToApplDyMap = Arrays.stream(dataEntities)
                    .map(ExtendedDataEntity::getDataEntity)
                    .collect(Collectors.toMap(applyDy -> applyDy.getLong("id"),
                            applyDy -> applyDy, (oldValue, newValue) -> newValue));

            // 匹配已有定调薪档案
            Map<DynamicObject, String> matchMsgMap = CandidateSetSalApplyService.matchAndSetExistFile(applys, false);

            // Keyed by application id; the repeated-period check reads this map only for person
            // entries with no linked salaryadjfile. The match result just above is keyed by the
            // person entry object itself and is read back for each bill's first entry.
            Map<Long, DynamicObject> candSetSalApplIdToAdjFileMap = CandidateSetSalApplyHelper.getValidateRepeatAdjFileMap(
                    idToApplDyMap.values().toArray(new DynamicObject[0]));
            LOGGER.info("CandidateValidator resultMap1 values dy ids is [{}]",
                    candSetSalApplIdToAdjFileMap.values()
                            .stream()
                            .map(adjDy -> adjDy.getLong("id"))
                            .collect(Collectors.toList()));

            // The display name is filled into the data-permission messages for salary structure
            // and salary system.
            EntityType dataEntityType = EntityMetadataCache.getDataEntityType("hcdm_singlecandsetsalappl");
            String entityDescName = dataEntityType.getDisplayName().getLocaleValue();

            // 数据准备 start =====================

            Set<Long> stdScmVids = Sets.newHashSetWithExpectedSize(16);
            // Salary standard id to standard item ids, filled from the first person entry of each
            // bill in the loop after this preparation block and then passed to
            // getSalaryItemUseRankFlag.
            Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(16);
            Set<Long> onBrdInfoIdSet = Sets.newHashSetWithExpectedSize(16);
            Set<Long> candidateIdSet = Sets.newHashSetWithExpectedSize(16);
            // Unlike the per-bill checks, which look only at the first person entry, this loop
            // gathers ids from every person entry and every record. Records with no matched
            // version add 0 to stdScmVids.
            for (DynamicObject dy : idToApplDyMap.values()) {
                DynamicObjectCollection personEntries = dy.getDynamicObjectCollection("candsetsalperson");
                for (DynamicObject personEntry : personEntries) {
                    DynamicObjectCollection itemEntry = personEntry.getDynamicObjectCollection("persetsalrec");
                    for (DynamicObject itemDyn : itemEntry) {
                        stdScmVids.add(itemDyn.getLong("matchedstdscmv.id"));
                    }
                    long candidateId = personEntry.getLong("candidate.id");
                    long onBrdInfoId = personEntry.getLong("onbrdinfo");
                    onBrdInfoIdSet.add(onBrdInfoId);
                    candidateIdSet.add(candidateId);
                }
            }
            // 报错1：候选人{0}已存在候选人定薪申请单，无法新建。
            DynamicObject[] existCandidateSetSalApplDys = CandidateSetSalApplyHelper.getCandidateSetSalApplByCandidateIds(
                    candidateIdSet);

            // Applications in the current batch are dropped, so a bill that is being saved again
            // does not count as an existing application for its own candidate.
            List<DynamicObject> filterDys = Arrays.stream(existCandidateSetSalApplDys)
                    .filter(existDy -> !idToApplDyMap.containsKey(existDy.getLong("id")))
                    .collect(Collectors.toList());
            // Candidate id to candidate object, for every person entry of the other applications;
            // a duplicate candidate keeps the last object, which is used only for its name in the
            // message.
            Map<Long, DynamicObject> candidateIdMap = filterDys.stream()
                    .flatMap(filterDy -> filterDy.getDynamicObjectCollection("candsetsalperson").stream())
                    .map(candsetPerson -> candsetPerson.getDynamicObject("candidate"))
                    .collect(Collectors.toMap(candidateDy -> candidateDy.getLong("id"),
                            candidateDy -> candidateDy, (oldValue, newValue) -> newValue));

            // Builds the chain onboarding bill to employment record to employee to all of that
            // employee's employment records. Example: onboarding bill 10 maps to record 20, record
            // 20 to employee 30, and employee 30 has records {20, 21}; unfinished adjustment
            // records on record 21 then still block the candidate in checkOnBrdRecord.
            Map<Long, Long> onBrdBillIdToDepempIdMap = CandidateSetSalApplyHelper.getDepEmpIdByOnBrdBillId(
                    onBrdInfoIdSet);
            Set<Long> depEmpIds = Sets.newHashSet(onBrdBillIdToDepempIdMap.values());
            Map<Long, Long> depEmpEmployeeIdMap = CommonHcdmBizHelper.queryEmployeeByDepEmp(depEmpIds);
            Set<Long> employeeIds = new HashSet<>(depEmpEmployeeIdMap.values());
            Map<Long, Set<Long>> employeeDepEmp = CommonHcdmBizHelper.queryDepEmpByEmployee(
                    employeeIds);
            Set<Long> moreDepempIds = new HashSet<>(depEmpIds.size());
            for (Set<Long> value : employeeDepEmp.values()) {
                moreDepempIds.addAll(value);
            }
            Map<Long, Set<String>> invalidAdjApprBillMap = CommonHcdmBizHelper.getInvalidAdjBillByEmployeeId(
                    employeeIds);
            Map<Long, List<DynamicObject>> invalidAdjRecords = CommonHcdmBizHelper.getInvalidAdjRecordByDepEmpId(
                    moreDepempIds);
            Map<Long, DynamicObject> stdScmMap = CandidateSetSalApplyHelper.getStdScmMapByVid(stdScmVids);
            // Both maps use the key "stdScmId-salStructureId-standardItemId", for example
            // "101-202-303". The excess-control check and checkMustInputWithExt rebuild it from
            // the record's matched version id, the person's structure id and the item id, so the
            // three parts must keep this order. If several entries produce the same key, the last
            // one wins.
            Map<String, String> excessControlMap = Maps.newHashMapWithExpectedSize(stdScmMap.size());
            Map<String, String> isMatchGradeRankMap = Maps.newHashMapWithExpectedSize(stdScmMap.size());
            for (Map.Entry<Long, DynamicObject> entry : stdScmMap.entrySet()) {
                DynamicObject stdScmDy = entry.getValue();
                long stdScmId = entry.getKey();
                DynamicObjectCollection entryEntity = stdScmDy.getDynamicObjectCollection("entryentity");
                for (DynamicObject entryDy : entryEntity) {
                    long salStructureId = entryDy.getLong("salstructurent.id");
                    long standardItemId = entryDy.getLong("standarditem.id");
                    String excessControl = entryDy.getString("excesscontrol");
                    String isMatchGradeRank = entryDy.getString("ismatchgraderank");
                    String stdScmIdStr = String.valueOf(stdScmId);
                    String salStructureIdStr = String.valueOf(salStructureId);
                    String standardItemIdStr = String.valueOf(standardItemId);
                    String key = String.join("-", stdScmIdStr, salStructureIdStr, standardItemIdStr);
                    excessControlMap.put(key, excessControl);
                    isMatchGradeRankMap.put(key, isMatchGradeRank);
                }
            }

            // Only id, effectdate and enrollstatus are loaded; effectdate drives the
            // effective-date check below, so any further property read from these objects must be
            // added to this list.
            Map<Long, DynamicObject> onBrdBillMap = CandidateSetSalApplyHelper.getOnBrdBillSelectPropsById(
                    "id,effectdate,enrollstatus", onBrdInfoIdSet);
            // Stays null when there is no data rule for the stdscmvid property, and a null set
            // skips the salary-system permission check for every bill.
            Set<Long> hasDataRuleIds = null;
            QFilter dataRuleForBdProp = SWCPermissionServiceHelper.getDataRuleForBdProp(
                    "0VO5EV13=I9W", "hcdm_singlecandsetsalappl", "stdscmvid");
            if (dataRuleForBdProp != null) {
                hasDataRuleIds = queryStdScmWithPerm(dataRuleForBdProp);
            }

            // 数据准备 end =====================


            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject dy = dataEntity.getDataEntity();
                DynamicObject personDy = dy.getDynamicObjectCollection("candsetsalperson").get(0);
                DynamicObjectCollection records = personDy.getDynamicObjectCollection("persetsalrec");

                if (!CollectionUtils.isEmpty(records)) {
                    for (DynamicObject record : records) {
                        long salaryStdId = record.getLong("salarystd.id");
                        List<Long> itemIds = stdItemMap.computeIfAbsent(salaryStdId, stdId -> Lists.newArrayList());
                        itemIds.add(record.getLong("standarditem.id"));
                    }
                }
            }

            SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);
            // Result maps salary standard id to item id to a flag that decides whether
            // checkMustInputWithExt requires both grade and rank, or grade alone.
            Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag = service.getSalaryItemUseRankFlag(stdItemMap);

            // Org id to the salary structure ids usable by that org; filled the first time an org
            // is seen, so bills of the same org share one query.
            Map<Long, Set<Long>> orgAndSalaryStructureMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
            // A structure in this set passes the org-scope check even when the org's own set lacks
            // it.
            Set<Long> globalShareSalaryStructureIdSet = CandidateSetSalApplyHelper.getGlobalShareSalaryStructureIdSet();
            // Each check that ends in continue stops this bill's remaining checks. The
            // duplicate-item, effective-date and excess-control checks only add messages, so
            // several of them can be reported for one bill.
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject dynamicObject = dataEntity.getDataEntity();
                DynamicObjectCollection personDys = dynamicObject.getDynamicObjectCollection("candsetsalperson");
                // 提交状态限制
                if ("submit".equals(operateKey)) {
                    // The allowed status codes follow the message: bills in the saved or
                    // awaiting-resubmit states may be submitted, and submiteffect below accepts
                    // only the first of these.
                    String billStatus = dynamicObject.getString("billstatus");
                    if (!"A".equals(billStatus) && !"G".equals(billStatus)) {
                        this.addErrorMessage(dataEntity,
                                ResManager.loadKDString("只有暂存或待重新提交的单据允许提交。", "CandidateValidator_16",
                                        "swc-hcdm-opplugin", new Object[0]));
                        continue;
                    }
                }
                // 提交并生效状态限制
                if ("submiteffect".equals(operateKey)) {
                    String billStatus = dynamicObject.getString("billstatus");
                    if (!"A".equals(billStatus)) {
                        this.addErrorMessage(dataEntity,
                                ResManager.loadKDString("只有暂存的数据可提交并生效。", "CandidateValidator_17",
                                        "swc-hcdm-opplugin", new Object[0]));
                        continue;
                    }
                }

                // 入职信息录用状态校验
                DynamicObject personDy = getPersonDy(personDys);
                if (personDy != null) {
                    // The onboarding bill can be missing from the map; the null is passed on for
                    // the helper to judge.
                    DynamicObject onBrdInfoDy = onBrdBillMap.get(personDy.getLong("onbrdinfo"));
                    ValidateResult<String> result = CandidateSetSalApplyHelper.checkCandidateEnrollStatus(dynamicObject, onBrdInfoDy);
                    if (!result.isSuccess()) {
                        this.addErrorMessage(dataEntity, result.getData());
                        continue;
                    }
                }

                // 限制同一个候选人，在定薪申请单已经存在
                if (personDy != null) {
                    boolean pass = true;
                    long candidateId = personDy.getLong("candidate.id");
                    DynamicObject candidateDy = candidateIdMap.get(candidateId);
                    if (Objects.nonNull(candidateDy)) {
                        pass = false;
                        // 候选人{0}已存在候选人定薪申请单，无法新建。
                        addFatalErrorMessage(dataEntity,
                                ResManager.loadKDString("候选人{0}已存在候选人定薪申请单，无法新建。",
                                        "CandidateValidator_26", "swc-hcdm-opplugin",
                                        new Object[] {candidateDy.getString("name")}));
                    }
                    if (!pass) {
                        continue;
                    }
                }
                // Both helpers return true only after they have added an error, so a true result
                // ends this bill's checks.
                if (checkOnBrdBill(onBrdBillIdToDepempIdMap, depEmpEmployeeIdMap, invalidAdjApprBillMap,
                        dataEntity, personDy)) {
                    continue;
                }
                if (checkOnBrdRecord(onBrdBillIdToDepempIdMap, depEmpEmployeeIdMap, employeeDepEmp, invalidAdjRecords,
                        dataEntity, personDy)) {
                    continue;
                }
                // 未从数据库加载的草稿数据不做以下校验
                if (dynamicObject.getDataEntityState().getFromDatabase() || !dynamicObject.getBoolean("isdraft")) {
                    // Every missing required field is reported before this returns; a false result
                    // skips all the later checks without a further message.
                    boolean isMustInputPass = checkMustInputWithExt(isMatchGradeRankMap, salaryItemUseRankFlag, dataEntity, personDys);
                    if (isMustInputPass) {
                        if (("submit".equals(operateKey) || "submiteffect".equals(operateKey)) && dynamicObject.getBoolean(
                                "isdraft")) {
                            String msg = ResManager.loadKDString(
                                    "候选人定薪申请单为草稿状态时，无法提交或提交并生效。", "CandidateValidator_0",
                                    "swc-hcdm-opplugin", new Object[0]);
                            addErrorMessage(dataEntity, msg);
                            continue;
                        }

                        // 校验定薪明细中是否存在重复项目
                        Set<Long> itemIds = Sets.newHashSetWithExpectedSize(16);
                        if (personDy != null) {
                            DynamicObjectCollection recordDys = personDy.getDynamicObjectCollection("persetsalrec");
                            if (!CollectionUtils.isEmpty(recordDys)) {
                                for (DynamicObject recordDy : recordDys) {
                                    long itemId = recordDy.getLong("standarditem.id");
                                    if (itemIds.contains(itemId)) {
                                        String msg = ResManager.loadKDString("申请单中的同一个候选人存在相同的定调薪项目。",
                                                "CandidateValidator_1", "swc-hcdm-opplugin", new Object[0]);
                                        addErrorMessage(dataEntity, msg);
                                        break;
                                    }
                                    itemIds.add(itemId);
                                }
                            }
                        }

                        // 校验属地及数据范围权限
                        if (personDy != null) {
                            // A structure with no country reads as id 0, which fails unless the
                            // bill's country is also unset.
                            long countryId = personDy.getLong("salarystructure.country.id");
                            if (countryId != dynamicObject.getLong("country.id")) {
                                String msg = ResManager.loadKDString("申请单中薪酬管理属地和薪酬结构不匹配。",
                                        "CandidateValidator_35", "swc-hcdm-opplugin",
                                        new Object[0]);
                                addErrorMessage(dataEntity, msg);
                                continue;
                            }

                            long orgId = dynamicObject.getLong("org.id");
                            long salaryStructureId = personDy.getLong("salarystructure.id");
                            // The lazy fill here means the helper is called at most once per org
                            // across the whole batch.
                            if (!orgAndSalaryStructureMap.containsKey(orgId)) {
                                Set<Long> salaryStructureIdSet = CandidateSetSalApplyHelper.getSalaryStructureByOrgId(
                                        orgId);
                                orgAndSalaryStructureMap.put(orgId, salaryStructureIdSet);
                            }
                            Set<Long> useIds = orgAndSalaryStructureMap.get(orgId);
                            // Passes when the structure is in the org's set or in the global share
                            // set; an empty org set leaves only the global set.
                            if (CollectionUtils.isEmpty(useIds) || !useIds.contains(salaryStructureId)) {
                                if (!globalShareSalaryStructureIdSet.contains(salaryStructureId)) {
                                    String msg = ResManager.loadKDString(
                                            "没有“%s”页面“薪酬结构”数据范围权限。",
                                            "CandidateValidator_2", "swc-hcdm-opplugin",
                                            new Object[] {entityDescName});
                                    addFatalErrorMessage(dataEntity, msg);
                                    continue;
                                }
                            }
                            DynamicObject stdScmDy = personDy.getDynamicObject("stdscmvid");
                            if (Objects.nonNull(stdScmDy)) {
                                // Checks the person's chosen version id against ids the user may
                                // see; when no data rule applies, this check is skipped.
                                if (hasDataRuleIds != null) {
                                    if (!hasDataRuleIds.contains(stdScmDy.getLong("id"))) {
                                        // 薪酬体系数据不可用，或无薪酬体系数据权限。
                                        addFatalErrorMessage(dataEntity,
                                                ResManager.loadKDString(
                                                        "薪酬体系数据不可用，或无薪酬体系数据权限。",
                                                        "CandidateValidator_33",
                                                        "swc-hcdm-opplugin",
                                                        new Object[] {entityDescName}));
                                        continue;
                                    }
                                }
                            }
                            // 校验薪酬结构与薪酬体系
                            String msg = CandidateSetSalApplyHelper.validSalStructAndStdScm(personDy);
                            if (!StringUtils.isEmpty(msg)) {
                                addFatalErrorMessage(dataEntity, msg);
                                continue;
                            }
                        }

                        // The same first entry as personDy, fetched again because matchMsgMap is
                        // keyed by this object.
                        DynamicObject personEntry = personDys.get(0);

                        // 1.档案匹配结果
                        String matchMsg = matchMsgMap.get(personEntry);
                        if (!StringUtils.isEmpty(matchMsg)) {
                            addErrorMessage(dataEntity, matchMsg);
                            continue;
                        }

                        // 未关联定调薪档案时，校验已有档案的时段是否重复
                        if (Objects.isNull(personEntry.getDynamicObject("salaryadjfile"))) {
                            DynamicObject adjFileDy = candSetSalApplIdToAdjFileMap.get(
                                    dynamicObject.getLong("id"));
                            if (Objects.nonNull(adjFileDy)) {
                                Date bsled = adjFileDy.getDate("bsled");
                                Date setSalaryEffDt = personEntry.getDate("setsalaryeffdt");
                                if (Objects.nonNull(setSalaryEffDt)) {
                                    // The bill passes only when the existing file ends strictly
                                    // before the new effective date. A file ending the day before
                                    // passes; one ending on that day or later fails and names the
                                    // file's dates in the message.
                                    if (!bsled.before(setSalaryEffDt)) {
                                        String msg = ResManager.loadKDString(
                                                "{0}（{1}）已存在定调薪档案{2}且生失效日期为{3}至{4}，不允许在重复的时间段再创建不同信息的档案，请调整以下任一信息再试：薪酬管理组织、薪酬管理属地、薪酬体系、生效日期。",
                                                "CandidateValidator_4", "swc-hcdm-opplugin", new Object[] {
                                                        personEntry.getString("candidate.name"),
                                                        personEntry.getString("candidate.number"),
                                                        adjFileDy.getString("number"),
                                                        SWCDateTimeUtils.format(adjFileDy.getDate("bsed"), "yyyy-MM-dd"),
                                                        SWCDateTimeUtils.format(adjFileDy.getDate("bsled"), "yyyy-MM-dd")});
                                        addErrorMessage(dataEntity, msg);
                                        continue;
                                    }
                                }
                            }
                        }

                        // 【默认定薪生效日期】早于入职日期，不允许提交
                        long onBrdInfoId = personEntry.getLong("onbrdinfo");
                        // Equal dates pass because only before() fails. This error does not
                        // continue, so the later checks still run.
                        if (!CollectionUtils.isEmpty(onBrdBillMap)) {
                            DynamicObject onBrdInfoDy = onBrdBillMap.get(onBrdInfoId);
                            if (Objects.nonNull(onBrdInfoDy) ) {
                                Date setSalaryEffDt = personEntry.getDate("setsalaryeffdt");
                                Date effectDateFromOnBrdInfo = onBrdInfoDy.getDate("effectdate");
                                if (Objects.nonNull(setSalaryEffDt) && Objects.nonNull(effectDateFromOnBrdInfo) && setSalaryEffDt
                                        .before(effectDateFromOnBrdInfo)) {
                                    // 默认定薪生效日期需晚于入职日期。
                                    String msg = ResManager.loadKDString(
                                            "默认定薪生效日期需晚于入职日期。", "CandidateValidator_8",
                                            "swc-hcdm-opplugin", new Object[0]);
                                    addErrorMessage(dataEntity, msg);
                                }
                            }
                        }

                        // 超额管控为不允许超时，校验明细是否超标
                        if (personDy != null) {
                            long salaryStructureId = personDy.getLong("salarystructure.id");
                            DynamicObjectCollection recordDys = personDy.getDynamicObjectCollection("persetsalrec");
                            if (!CollectionUtils.isEmpty(recordDys)) {
                                for (DynamicObject recordDy : recordDys) {
                                    long stdScmVidId = recordDy.getLong("matchedstdscmv.id");
                                    long standardItemId = recordDy.getLong("standarditem.id");
                                    String overStandardType = recordDy.getString("overstandardtype");
                                    String stdScmIdStr = String.valueOf(stdScmVidId);
                                    String salStructureIdStr = String.valueOf(salaryStructureId);
                                    String standardItemIdStr = String.valueOf(standardItemId);
                                    String excessControl = excessControlMap.get(String.join("-", stdScmIdStr, salStructureIdStr, standardItemIdStr));
                                    if (ExcessControlEnum.CANNOT_EXCCONTROL.getCode().equals(excessControl)) {
                                        String excessControlTip = CommonHcdmBizHelper.getExcessControlTip(
                                                excessControl, overStandardType, personDy.getString("name"),
                                                personDy.getString("employeeno"),
                                                recordDy.getString("standarditem.name"));
                                        // The helper may return an empty tip, for example when the
                                        // record is not over the standard, and then nothing is
                                        // reported.
                                        if (!StringUtils.isEmpty(excessControlTip)) {
                                            this.addErrorMessage(dataEntity, excessControlTip);
                                        }
                                    }
                                }
                            }
                        }

                        // 2.校验薪酬体系
                        ValidateResult<String> stdScmValidateResult = CandidateSetSalApplyHelper.checkStdScm(
                                dynamicObject);
                        // The three helper checks run in this order and the first failure stops
                        // the rest, so a bill shows at most one of their messages.
                        if (!stdScmValidateResult.isSuccess()) {
                            this.addErrorMessage(dataEntity, stdScmValidateResult.getData());
                            continue;
                        }

                        // 3.校验薪酬体系生效时间
                        ValidateResult<String> stdScmEffectTimeValidateResult = CandidateSetSalApplyHelper.checkStdScmEffectTimeAndEffectTime(
                                dynamicObject);
                        if (!stdScmEffectTimeValidateResult.isSuccess()) {
                            this.addErrorMessage(dataEntity, stdScmEffectTimeValidateResult.getData());
                            continue;
                        }

                        // 4.校验定薪明细项目的生失效日期
                        ValidateResult<String> itemDateValidateResult = CandidateSetSalApplyHelper.checkItemBsedAndBsled(
                                dynamicObject);
                        if (!itemDateValidateResult.isSuccess()) {
                            this.addErrorMessage(dataEntity, itemDateValidateResult.getData());
                            continue;
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取第一行人员分录
     */
    private DynamicObject getPersonDy(DynamicObjectCollection personDys) {
        if (!CollectionUtils.isEmpty(personDys)) {
            return personDys.get(0);
        }
        return null;
    }

    /**
     * 校验人员是否存在定调薪记录
     *
     * @param onBrdBillIdToDepempIdMap 入职信息id与任职经历 key-onBrdBillId，value-depempId
     * @param depEmpEmployeeIdMap      任职经历与人员信息 key-depempId，value-employeeId
     * @param employeeDepEmp           人员信息与任职经历 key-employeeId value-depEmpIds
     * @param invalidAdjRecords        不完整的调整记录 key-depEmpId value-recordList
     * @return 存在定调薪记录时返回 true
     */
    private boolean checkOnBrdRecord(Map<Long, Long> onBrdBillIdToDepempIdMap,
            Map<Long, Long> depEmpEmployeeIdMap,
            Map<Long, Set<Long>> employeeDepEmp, Map<Long, List<DynamicObject>> invalidAdjRecords,
            ExtendedDataEntity dataEntity, DynamicObject personDy) {
        // Returns false without checking when no unfinished record exists in the batch or the bill
        // has no person entry.
        if (!CollectionUtils.isEmpty(invalidAdjRecords) && personDy != null) {
            boolean pass = true;
            long onBrdInfoId = personDy.getLong("onbrdinfo");
            Long depEmpId = onBrdBillIdToDepempIdMap.get(onBrdInfoId);
            if (Objects.nonNull(depEmpId)) {
                List<DynamicObject> invalidAdjRecordList = invalidAdjRecords.get(depEmpId);
                if (!CollectionUtils.isEmpty(invalidAdjRecordList)) {
                    pass = false;
                    // {0}{1}已存在定调薪记录，无法创建候选人定薪申请单。
                    String msg = ResManager.loadKDString("{0}{1}已存在定调薪记录，无法创建候选人定薪申请单。",
                            "CandidateValidator_6", "swc-hcdm-opplugin",
                            new Object[] {personDy.getString("employeeno"), personDy.getString("name")});
                    addErrorMessage(dataEntity, msg);
                } else {
                    // An employment record with no mapped employee falls back to 0, which normally
                    // finds no record set and returns false.
                    Long employeeId = depEmpEmployeeIdMap.get(depEmpId) == null ? 0L
                            : depEmpEmployeeIdMap.get(depEmpId);
                    Set<Long> moreDepEmpIds = employeeDepEmp.get(employeeId);
                    if (CollectionUtils.isEmpty(moreDepEmpIds)) {
                        return false;
                    }
                    // Stops at the first of the employee's employment records that holds
                    // unfinished adjustment records, so the message is added once.
                    for (Long moreDepEmpId : moreDepEmpIds) {
                        if (!CollectionUtils.isEmpty(invalidAdjRecords.get(moreDepEmpId))) {
                            pass = false;
                            // {0}{1}已存在定调薪记录，无法创建候选人定薪申请单。
                            String msg = ResManager.loadKDString("{0}{1}已存在定调薪记录，无法创建候选人定薪申请单。",
                                    "CandidateValidator_6", "swc-hcdm-opplugin",
                                    new Object[] {personDy
                                            .getString("employeeno"), personDy.getString("name")});
                            addErrorMessage(dataEntity, msg);
                            break;
                        }
                    }
                }
            }
            if (!pass) {
                return true;
            }
        }
        return false;
    }

    /**
     * 校验人员是否存在定调薪调整申请单(非完整流程)
     *
     * @param onBrdBillIdToDepempIdMap 入职信息id与任职经历 key-onBrdBillId，value-depempId
     * @param depEmpEmployeeIdMap      任职经历与人员信息 key-depempId，value-employeeId
     * @param invalidAdjApprBillMap    员工id与定调薪调整申请单编号
     * @return 存在定调薪调整申请单时返回 true
     */
    private boolean checkOnBrdBill(Map<Long, Long> onBrdBillIdToDepempIdMap,
            Map<Long, Long> depEmpEmployeeIdMap, Map<Long, Set<String>> invalidAdjApprBillMap,
            ExtendedDataEntity dataEntity, DynamicObject personDy) {
        if (!CollectionUtils.isEmpty(invalidAdjApprBillMap) && personDy != null) {
            boolean pass = true;
            long onBrdInfoId = personDy.getLong("onbrdinfo");
            Long depempId = onBrdBillIdToDepempIdMap.get(onBrdInfoId);
            if (Objects.nonNull(depempId)) {
                // An employment record with no mapped employee falls back to 0; the result then
                // depends on whether the bill map holds key 0.
                long employeeId = depEmpEmployeeIdMap.get(depempId) == null ? 0L
                        : depEmpEmployeeIdMap.get(depempId);
                Set<String> billNos = invalidAdjApprBillMap.get(employeeId);
                if (!CollectionUtils.isEmpty(billNos)) {
                    pass = false;
                    // {0}{1}已存在员工定调薪申请单，无法创建候选人定薪申请单。
                    String msg = ResManager.loadKDString("{0}{1}已存在员工定调薪申请单，无法创建候选人定薪申请单。",
                            "CandidateValidator_5", "swc-hcdm-opplugin",
                            new Object[] {personDy.getString("employeeno"), personDy.getString("name")});
                    addErrorMessage(dataEntity, msg);
                }
            }
            if (!pass) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查询有数据权限、已审核且启用的薪酬体系 id
     */
    private Set<Long> queryStdScmWithPerm(QFilter dataRuleForBdProp) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_stdscm");
        dataRuleForBdProp.and("status", "=", "C");
        dataRuleForBdProp.and("enable", "=", "1");
        // Only ids are queried, because the result serves only as a membership set for the
        // permission check.
        DynamicObject[] stdScmDys = helper.query("id", dataRuleForBdProp.toArray());

        Set<Long> hasDataRuleIds = Arrays.stream(stdScmDys)
                .map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toCollection(() -> new HashSet<>(stdScmDys.length)));
        return hasDataRuleIds;
    }

    /**
     * Applies only to bills flagged isbotp and changes them in place before any check reads them.
     * A person entry whose chosen version is not its own boid is pointed at the boid record, and
     * each record with no matched version but with an effective date gets the version matching
     * that date.
     */
    private void fillEntryStdScmVid() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (ArrayUtils.isEmpty(dataEntities)) {
            return;
        }

        // Boid to effective date to matched version; the values start as null and are read back
        // after matchVidByDate. Example: two records under boid 100 dated D1 and D2 give {100:
        // {D1: null, D2: null}}.
        Map<Long, Map<Date, DynamicObject>> boidAndBsedMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        List<DynamicObject> matchItemDyns = Lists.newArrayListWithExpectedSize(dataEntities.length);
        Set<Long> stdScmboids = Sets.newHashSetWithExpectedSize(dataEntities.length);
        List<DynamicObject> noBoidDynPersonDyns = Lists.newArrayListWithExpectedSize(dataEntities.length);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject applyDyn = dataEntity.getDataEntity();
            // 只处理 isbotp 的单据
            if (!applyDyn.getBoolean("isbotp")) {
                continue;
            }
            DynamicObjectCollection personDyns = applyDyn.getDynamicObjectCollection(
                    "candsetsalperson");
            for (DynamicObject personDyn : personDyns) {
                // 获取薪酬体系版本
                long stdScmBoid = personDyn.getLong("stdscmvid.boid");
                long stdScmid = personDyn.getLong("stdscmvid.id");
                // 薪酬体系为空时不处理
                if (stdScmid == 0) {
                    continue;
                }
                // 薪酬体系不是主版本时，记录下来替换为主版本数据
                if (stdScmBoid != stdScmid) {
                    stdScmboids.add(stdScmBoid);
                    noBoidDynPersonDyns.add(personDyn);
                }
                // 定薪明细
                DynamicObjectCollection itemDyns = personDyn.getDynamicObjectCollection(
                        "persetsalrec");
                for (DynamicObject itemDyn : itemDyns) {
                    // 获取是否有匹配的薪酬体系版本，如果没有则处理版本
                    long stdScmVid = itemDyn.getLong("matchedstdscmv.id");
                    // 取当前明细生效日期
                    Date itemBsed = itemDyn.getDate("itembsed");
                    // Records that already have a version, or that have no effective date, are
                    // left unchanged; two records with the same boid and date share one map slot.
                    if (stdScmVid == 0 && itemBsed != null) {
                        Map<Date, DynamicObject> bsedMap = boidAndBsedMap.computeIfAbsent(
                                stdScmBoid,
                                boidKey -> Maps.newHashMapWithExpectedSize(itemDyns.size()));
                        bsedMap.put(itemBsed, null);
                        matchItemDyns.add(itemDyn);
                    }
                }
            }
        }

        // Loads each distinct boid once for all queued entries; an entry whose boid record is not
        // returned keeps its old value.
        if (!CollectionUtils.isEmpty(noBoidDynPersonDyns)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_stdscm");
            DynamicObject[] stdscmDyns = serviceHelper.loadDynamicObjectArray(stdScmboids.toArray());
            if (stdscmDyns != null) {
                Map<Long, DynamicObject> idAndDynMap = Arrays.stream(stdscmDyns).collect(
                        Collectors.toMap(stdScmDy -> stdScmDy.getLong("id"), stdScmDy -> stdScmDy));
                for (DynamicObject noBoidDynPersonDyn : noBoidDynPersonDyns) {
                    DynamicObject boidDyn = idAndDynMap.get(noBoidDynPersonDyn.getLong("stdscmvid.boid"));
                    if (boidDyn != null) {
                        noBoidDynPersonDyn.set("stdscmvid", boidDyn);
                    }
                }
            }
        }

        // 有存在未匹配的情况,则进行匹配
        if (!CollectionUtils.isEmpty(matchItemDyns)) {

            // 按生效日期匹配薪酬体系版本
            HisDynMatchVersionHelper.matchVidByDate(boidAndBsedMap, "hcdm_stdscm");

            // Each queued record's boid is read again from its parent person entry, and
            // matchedstdscmv is set to whatever the helper left for that date, which can be null
            // when no version was found.
            for (DynamicObject matchItemDyn : matchItemDyns) {
                DynamicObject personDyn = (DynamicObject)matchItemDyn.getParent();
                long stdScmBoid = personDyn.getLong("stdscmvid.boid");
                Date itemBsed = matchItemDyn.getDate("itembsed");
                Map<Date, DynamicObject> bsedAndVDynMap = boidAndBsedMap.get(stdScmBoid);
                matchItemDyn.set("matchedstdscmv", bsedAndVDynMap.get(itemBsed));
            }
        }
    }

    /**
     * 按元数据上的必输设置校验表头、人员分录及定薪明细的必输字段
     */
    private boolean checkMustInputWithExt(Map<String, String> isMatchGradeRankMap, Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag, ExtendedDataEntity dataEntity,
            DynamicObjectCollection personDys) {
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        boolean pass = true;
        String billNo = dynamicObject.getString("billno");
        // Each field first asks readMetaMustInputInfo whether it is required, so a field the
        // metadata marks optional is skipped even when empty, unless it is in one of the static
        // sets.
        if (readMetaMustInputInfo("billno") && Strings.isNullOrEmpty(billNo)) {
            pass = false;
            // 单据编码不能为空。
            addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("单据编码不能为空。", "CandidateValidator_34",
                            "swc-hcdm-opplugin", new Object[0]));
        }
        DynamicObject org = dynamicObject.getDynamicObject("org");
        if (readMetaMustInputInfo("org") && Objects.isNull(org)) {
            // 请填写“薪酬管理组织”。
            pass = false;
            addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("请填写“薪酬管理组织”。", "CandidateValidator_30",
                            "swc-hcdm-opplugin", new Object[0]));
        }
        DynamicObject country = dynamicObject.getDynamicObject("country");
        if (readMetaMustInputInfo("country") && Objects.isNull(country)) {
            // 请填写“薪酬管理属地”。
            pass = false;
            addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("请填写“薪酬管理属地”。", "CandidateValidator_31",
                            "swc-hcdm-opplugin", new Object[0]));
        }
        DynamicObject salaryAdjRsn = dynamicObject.getDynamicObject("salaryadjrsn");
        if (readMetaMustInputInfo("salaryadjrsn") && Objects.isNull(salaryAdjRsn)) {
            // 请填写“定薪类型”。
            pass = false;
            addFatalErrorMessage(dataEntity,
                    ResManager.loadKDString("请填写“定薪类型”。", "CandidateValidator_32",
                            "swc-hcdm-opplugin", new Object[0]));
        }
        // The person fields depcytype through setsalaryeffdt are in mustInputFieldOnSpecial, so
        // they are always required whatever the metadata says.
        if (!CollectionUtils.isEmpty(personDys)) {
            DynamicObject personDy = personDys.get(0);
            DynamicObject depcyType = personDy.getDynamicObject("depcytype");
            if (readMetaMustInputInfo("depcytype") && Objects.isNull(depcyType)) {
                // 请填写“属地员工类别”。
                pass = false;
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("请填写“属地员工类别”。", "CandidateValidator_10",
                                "swc-hcdm-opplugin", new Object[0]));
            }
            DynamicObject salaryStructure = personDy.getDynamicObject("salarystructure");
            if (readMetaMustInputInfo("salarystructure") && Objects.isNull(salaryStructure)) {
                // 请填写“薪酬结构”。
                pass = false;
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("请填写“薪酬结构”。", "CandidateValidator_11",
                                "swc-hcdm-opplugin", new Object[0]));
            }
            DynamicObject stdScmVid = personDy.getDynamicObject("stdscmvid");
            if (readMetaMustInputInfo("stdscmvid") && Objects.isNull(stdScmVid)) {
                // 请填写“薪酬体系”。
                pass = false;
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("请填写“薪酬体系”。", "CandidateValidator_12",
                                "swc-hcdm-opplugin", new Object[0]));
            }
            DynamicObject adminOrg = personDy.getDynamicObject("adminorg");
            if (readMetaMustInputInfo("adminorg") && Objects.isNull(adminOrg)) {
                // 请填写“挂靠行政组织”。
                pass = false;
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("请填写“挂靠行政组织”。", "CandidateValidator_13",
                                "swc-hcdm-opplugin", new Object[0]));
            }
            DynamicObject empGroup = personDy.getDynamicObject("empgroup");
            if (readMetaMustInputInfo("empgroup") && Objects.isNull(empGroup)) {
                // 请填写“薪酬管理人员组”。
                pass = false;
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("请填写“薪酬管理人员组”。", "CandidateValidator_14",
                                "swc-hcdm-opplugin", new Object[0]));
            }
            Date setSalaryEffDt = personDy.getDate("setsalaryeffdt");
            if (readMetaMustInputInfo("setsalaryeffdt") && Objects.isNull(setSalaryEffDt)) {
                // 请填写“默认定薪生效日期”。
                pass = false;
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("请填写“默认定薪生效日期”。", "CandidateValidator_15",
                                "swc-hcdm-opplugin", new Object[0]));
            }
        }
        if (!CollectionUtils.isEmpty(personDys)) {
            DynamicObject personDy = personDys.get(0);
            DynamicObjectCollection recordDys = personDy.getDynamicObjectCollection("persetsalrec");
            if (!CollectionUtils.isEmpty(recordDys)) {
                // Row messages use the record's seq value, so the user can find the row in the
                // grid.
                for (DynamicObject recordDy : recordDys) {
                    DynamicObject standardItemDy = recordDy.getDynamicObject("standarditem");
                    // standarditem and itembsed are forced as required only for submiteffect and
                    // workflow validation; for save and submit, the metadata decides.
                    if (readMetaMustInputInfo("standarditem") && Objects.isNull(standardItemDy)) {
                        String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：定调薪项目。",
                                "CandidateValidator_21", "swc-hcdm-opplugin",
                                new Object[] {recordDy.getInt("seq")});
                        pass = false;
                        addFatalErrorMessage(dataEntity, msg);
                    }
                    DynamicObject frequencyDy = recordDy.getDynamicObject("frequency");
                    if (readMetaMustInputInfo("frequency") && Objects.isNull(frequencyDy)) {
                        String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：频度。",
                                "CandidateValidator_22", "swc-hcdm-opplugin",
                                new Object[] {recordDy.getInt("seq")});
                        pass = false;
                        addFatalErrorMessage(dataEntity, msg);
                    }
                    BigDecimal amount = recordDy.getBigDecimal("amount");
                    if (Objects.isNull(amount) && readMetaMustInputInfo("amount")) {
                        String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：金额。",
                                "CandidateValidator_23", "swc-hcdm-opplugin",
                                new Object[] {recordDy.getInt("seq")});
                        pass = false;
                        addFatalErrorMessage(dataEntity, msg);
                    }
                    DynamicObject currency = recordDy.getDynamicObject("currency");
                    if (readMetaMustInputInfo("currency") && Objects.isNull(currency)) {
                        String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：定薪币种。",
                                "CandidateValidator_39", "swc-hcdm-opplugin",
                                new Object[] {recordDy.getInt("seq")});
                        pass = false;
                        addFatalErrorMessage(dataEntity, msg);
                    }
                    String issend = recordDy.getString("issend");
                    if (readMetaMustInputInfo("issend") && Strings.isNullOrEmpty(issend)) {
                        String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：试用期全额发放。",
                                "CandidateValidator_24", "swc-hcdm-opplugin",
                                new Object[] {recordDy.getInt("seq")});
                        pass = false;
                        addFatalErrorMessage(dataEntity, msg);
                    }
                    Date itemBsed = recordDy.getDate("itembsed");
                    if (readMetaMustInputInfo("itembsed") && Objects.isNull(itemBsed)) {
                        String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：生效日期。",
                                "CandidateValidator_25", "swc-hcdm-opplugin",
                                new Object[] {recordDy.getInt("seq")});
                        pass = false;
                        addFatalErrorMessage(dataEntity, msg);
                    }

                    long itemId = recordDy.getLong("standarditem.id");
                    DynamicObject salaryStdDy = recordDy.getDynamicObject("salarystd");
                    // A record without a salary standard skips the grade, rank and salarel checks,
                    // because these depend on the standard.
                    if (Objects.isNull(salaryStdDy)) {
                        continue;
                    }

                    String salaRel = recordDy.getString("salarel");
                    // An empty salarel always fails for a record that has a standard; it does not
                    // consult the metadata.
                    if (Strings.isNullOrEmpty(salaRel)) {
                        pass = false;
                        ShowMatchTipVo tipVo = new ShowMatchTipVo();
                        tipVo.setItemName(recordDy.getString("standarditem.name"));
                        addFatalErrorMessage(dataEntity, ShowMatchTipHelper.getGradeRankMatchTip(tipVo));
                    }
                    long salaryStdId = salaryStdDy.getLong("id");
                    Map<Long, Boolean> flagMap = salaryItemUseRankFlag.get(salaryStdId);
                    // No flags for this standard means the grade and rank rules cannot be judged,
                    // so they are skipped.
                    if (CollectionUtils.isEmpty(flagMap)) {
                        continue;
                    }
                    Boolean useRank = flagMap.get(itemId);
                    long stdScmVidId = recordDy.getLong("matchedstdscmv.id");
                    long salaryStructureId = personDy.getLong("salarystructure.id");
                    String stdScmIdStr = String.valueOf(stdScmVidId);
                    String salStructureIdStr = String.valueOf(salaryStructureId);
                    String standardItemIdStr = String.valueOf(itemId);
                    String isMatchGradeRank = isMatchGradeRankMap.get(String.join("-", stdScmIdStr, salStructureIdStr, standardItemIdStr));
                    // Grade and rank are checked only when the salary-system entry for this
                    // version, structure and item has ismatchgraderank "1". Then a true flag
                    // requires both grade and rank, and a false flag requires grade only. Example:
                    // flag true with grade set and rank empty reports one missing-rank row.
                    if (SWCStringUtils.equals("1", isMatchGradeRank)) {
                        if (useRank) {
                            // 未填写时 id 为 0
                            long gradeId = recordDy.getLong("grade.id");
                            long rankId = recordDy.getLong("rank.id");
                            if (gradeId == 0L) {
                                String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：薪等。",
                                        "CandidateValidator_19", "swc-hcdm-opplugin",
                                        new Object[] {recordDy.getInt("seq")});
                                pass = false;
                                addFatalErrorMessage(dataEntity, msg);
                            }
                            if (rankId == 0L) {
                                String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：薪档。",
                                        "CandidateValidator_20", "swc-hcdm-opplugin",
                                        new Object[] {recordDy.getInt("seq")});
                                pass = false;
                                addFatalErrorMessage(dataEntity, msg);
                            }
                        } else {
                            long gradeId = recordDy.getLong("grade.id");
                            if (gradeId == 0L) {
                                String msg = ResManager.loadKDString("请填写“定薪明细信息”第{0}行：薪等。",
                                        "CandidateValidator_19", "swc-hcdm-opplugin",
                                        new Object[] {recordDy.getInt("seq")});
                                addFatalErrorMessage(dataEntity, msg);
                                pass = false;
                            }
                        }
                    }
                }
            } else {
                // No records is an error only when persetsalrec counts as required, and
                // readMetaMustInputInfo returns true for any name it cannot resolve to a listed
                // property type.
                if (readMetaMustInputInfo("persetsalrec")) {
                    // 定薪明细信息不能为空。
                    String msg = ResManager.loadKDString("定薪明细信息不能为空。",
                            "CandidateValidator_28", "swc-hcdm-opplugin", new Object[0]);
                    addFatalErrorMessage(dataEntity, msg);
                    pass = false;
                }
            }
        }

        return pass;
    }

    /**
     * Rebuilds all three maps from the cached entity metadata on each validate call. A name
     * repeated within one level keeps the last property.
     */
    private void initFieldPropMap() {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(
                "hcdm_singlecandsetsalappl");
        mainFieldPropMap = mainType.getProperties().stream().collect(
                Collectors.toMap(IMetadata::getName, property -> property,
                        (oldProp, newProp) -> newProp));
        EntityType personType = mainType.getAllEntities().get("candsetsalperson");
        personFieldPropMap = personType.getProperties().stream().collect(
                Collectors.toMap(IMetadata::getName, property -> property,
                        (oldProp, newProp) -> newProp));
        EntityType itemType = mainType.getAllEntities().get("persetsalrec");
        itemFieldPropMap = itemType.getProperties().stream().collect(
                Collectors.toMap(IMetadata::getName, property -> property,
                        (oldProp, newProp) -> newProp));
    }

    /**
     * Decides in a fixed order. Fields in mustInputFieldsOnAuditPass are forced for submiteffect
     * and workflow validation, and fields in mustInputFieldOnSpecial are always forced. Otherwise
     * the property is found by name in the header, then person, then record maps, and its own
     * must-input flag is returned. Example: "standarditem" on save falls through to the record map
     * and uses its flag, but on submiteffect it returns true at once.
     */
    private boolean readMetaMustInputInfo(String field) {
        // 提交并生效或工作流校验时，这些字段必输
        if (mustInputFieldsOnAuditPass.contains(field)) {
            if ("submiteffect".equals(getOperateKey()) ||
                    "donothing_wfvalidate".equals(getOperateKey())) {
                return true;
            }
        }

        if (mustInputFieldOnSpecial.contains(field)) {
            return true;
        }

        IDataEntityProperty iDataEntityProperty = null;
        if (mainFieldPropMap.containsKey(field)) {
            iDataEntityProperty = mainFieldPropMap.get(field);
        } else {
            if (personFieldPropMap.containsKey(field)) {
                iDataEntityProperty = personFieldPropMap.get(field);
            } else {
                if (itemFieldPropMap.containsKey(field)) {
                    iDataEntityProperty = itemFieldPropMap.get(field);
                }
            }
        }
        // A name missing from all three maps counts as required, so a misspelled field name makes
        // its check always run.
        if (iDataEntityProperty == null) {
            return true;
        }
        // Each property type is cast on its own to read its must-input flag. A property of a type
        // not listed here falls through to true.
        if (iDataEntityProperty instanceof LongProp) {
            return ((LongProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof TextProp) {
            return ((TextProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof BillStatusProp) {
            return ((BillStatusProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof CreaterProp) {
            return ((CreaterProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof OrgProp) {
            return ((OrgProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof BasedataProp) {
            return ((BasedataProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof BooleanProp) {
            return ((BooleanProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof ComboProp) {
            return ((ComboProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof IntegerProp) {
            return ((IntegerProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof DateProp) {
            return ((DateProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof DateTimeProp) {
            return ((DateTimeProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof BigIntProp) {
            return ((BigIntProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof MuliLangTextProp) {
            return ((MuliLangTextProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof MulBasedataProp) {
            return ((MulBasedataProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof CurrencyProp) {
            return ((CurrencyProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof AmountProp) {
            return ((AmountProp)iDataEntityProperty).isMustInput();
        }
        if (iDataEntityProperty instanceof DecimalProp) {
            return ((DecimalProp)iDataEntityProperty).isMustInput();
        }
        return true;
    }
}
