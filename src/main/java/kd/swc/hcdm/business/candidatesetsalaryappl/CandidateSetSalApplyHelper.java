/*
 * Queries and checks behind candidate set-salary applications (hcdm_singlecandsetsalappl): loads of
 * applications, collaboration activities (hcdm_candsetsalact) and their activity bases, salary
 * system versions, onboarding records (hr_onbrdinfo) and salary structures, and the checks of an
 * application's first candsetsalperson row against its onboarding record and salary system.
 * Loads take ids and return maps keyed by id unless a method says otherwise.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.model.ValidateResult;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * @Description 候选人定薪申请帮助类
 */
public class CandidateSetSalApplyHelper {

    /**
     * Entity name shared by the load by id and the query by candidate.
     */
    private static final String APPL_ENTITY = "hcdm_singlecandsetsalappl";

    /**
     * 活动已开始的状态：进行中、待结束、已结束、已作废
     */
    private static final Set<String> STARTED_ACT_STATUS = new HashSet<>(Arrays.asList("10", "20", "30", "40"));

    /**
     * 按id查询候选人定薪申请单
     */
    public static Map<Long, DynamicObject> getCandSetSalApplDysById(Set<Long> applIds) {
        // Goes through loadById, so null and 0 ids are dropped, and a set that ends up empty
        // returns an empty map without a query.
        return loadById(APPL_ENTITY, "id,billno,billstatus", applIds);
    }

    /**
     * 按入职信息id查询未开始的候选人定薪活动，key-入职信息id
     */
    public static Map<Long, DynamicObject> getNoStartActDysByOnBrdInfoId(Set<Long> onBrdInfoIds) {
        // A LinkedHashMap together with putIfAbsent below keeps, for each onboarding record, the
        // first not-started activity in query order; any later ones are dropped.
        Map<Long, DynamicObject> result = new LinkedHashMap<>(16);
        if (onBrdInfoIds == null || onBrdInfoIds.isEmpty()) {
            return result;
        }
        DynamicObject[] actDys = new SWCDataServiceHelper("hcdm_candsetsalact").query(
                "id,onbrdinfo,activitybase,candsetsalapplid,candsetsalapplnum,iscandsetsal",
                new QFilter("onbrdinfo", "in", onBrdInfoIds).toArray());
        // 活动状态以活动基本信息为准
        Map<Long, DynamicObject> actBaseDys = getActBaseDysById(Arrays.stream(actDys)
                .map(actDy -> actDy.getLong("activitybase.id")).collect(Collectors.toSet()));
        for (DynamicObject actDy : actDys) {
            DynamicObject actBaseDy = actBaseDys.get(actDy.getLong("activitybase.id"));
            // The status of the activity base loaded in a separate query is preferred; the
            // activity's own activitybase reference is used only when that base was not found.
            String status = actBaseDy != null ? actBaseDy.getString("activitystatus")
                    : actDy.getString("activitybase.activitystatus");
            // Any status outside 10, 20, 30 and 40, including null when neither source has one,
            // counts as not started.
            if (!STARTED_ACT_STATUS.contains(status)) {
                result.putIfAbsent(actDy.getLong("onbrdinfo"), actDy);
            }
        }
        return result;
    }

    /**
     * 按id查询活动基本信息
     */
    public static Map<Long, DynamicObject> getActBaseDysById(Set<Long> activityBaseIds) {
        return loadById("hcdm_activitybase", "id,number,activitystatus", activityBaseIds);
    }

    /**
     * 未关联定调薪档案时，查询人员任职经历下结束最晚的档案，key-申请单id
     */
    public static Map<Long, DynamicObject> getValidateRepeatAdjFileMap(DynamicObject[] applications) {
        // Keyed by application id; an application is left out when it has no person row, when its
        // first row already links a salaryadjfile, or when that row has no depemp.
        Map<Long, DynamicObject> result = new HashMap<>(16);
        Map<Long, Long> applIdToDepEmpId = new HashMap<>(16);
        for (DynamicObject application : applications) {
            DynamicObject personDy = getFirstPerson(application);
            if (personDy != null && personDy.getDynamicObject("salaryadjfile") == null
                    && personDy.getLong("depemp.id") != 0L) {
                applIdToDepEmpId.put(application.getLong("id"), personDy.getLong("depemp.id"));
            }
        }
        if (applIdToDepEmpId.isEmpty()) {
            return result;
        }
        // Files whose status is "E" are never candidates.
        QFilter filter = new QFilter("depemp.id", "in", applIdToDepEmpId.values()).and("status", "!=", "E");
        // Keeps main versions that have a bsled. When one depemp has several, the merge keeps the
        // file with the later bsled; on equal bsled the file met first stays.
        Map<Long, DynamicObject> depEmpIdToLastFile = Arrays.stream(
                        new SWCDataServiceHelper("hcdm_adjfileinfo").query("id,boid,number,bsed,bsled,depemp", filter.toArray()))
                .filter(fileDy -> fileDy.getDate("bsled") != null && isMainVersion(fileDy))
                .collect(Collectors.toMap(fileDy -> fileDy.getLong("depemp.id"), fileDy -> fileDy,
                        (oldDy, newDy) -> newDy.getDate("bsled").after(oldDy.getDate("bsled")) ? newDy : oldDy));
        // Several applications that share a depemp all receive the same file.
        applIdToDepEmpId.forEach((applId, depEmpId) -> {
            DynamicObject fileDy = depEmpIdToLastFile.get(depEmpId);
            if (fileDy != null) {
                result.put(applId, fileDy);
            }
        });
        return result;
    }

    /**
     * 查询候选人未终止（非 E、F 状态）的定薪申请单
     */
    public static DynamicObject[] getCandidateSetSalApplByCandidateIds(Set<Long> candidateIds) {
        // A null or empty set returns an empty array without a query.
        if (candidateIds == null || candidateIds.isEmpty()) {
            return new DynamicObject[0];
        }
        // An application matches when any of its candsetsalperson rows holds one of the
        // candidates; applications with bill status E or F are excluded.
        QFilter filter = new QFilter("candsetsalperson.candidate.id", "in", candidateIds)
                .and("billstatus", "not in", Arrays.asList("E", "F"));
        return new SWCDataServiceHelper(APPL_ENTITY).query("id,billno,billstatus,candsetsalperson.candidate",
                filter.toArray());
    }

    /**
     * 入职信息id与任职经历 key-onBrdBillId，value-depempId
     */
    public static Map<Long, Long> getDepEmpIdByOnBrdBillId(Set<Long> onBrdInfoIds) {
        // Onboarding records without a depemp are skipped, so a missing key means either no record
        // or no depemp.
        Map<Long, Long> result = new HashMap<>(16);
        for (DynamicObject onBrdDy : getOnBrdBillSelectPropsById("id,depemp", onBrdInfoIds).values()) {
            if (onBrdDy.getLong("depemp.id") != 0L) {
                result.put(onBrdDy.getLong("id"), onBrdDy.getLong("depemp.id"));
            }
        }
        return result;
    }

    /**
     * 按版本id查询薪酬体系（忽略 0）
     */
    public static Map<Long, DynamicObject> getStdScmMapByVid(Set<Long> stdScmVids) {
        // Ids of 0 and null are ignored. Keys are version ids, and the loaded salaystructure and
        // firstbsed are what the structure and date checks read.
        return loadById("hcdm_stdscm", "id,boid,name,status,enable,firstbsed,salaystructure,entryentity", stdScmVids);
    }

    /**
     * 按id查询入职信息
     */
    public static Map<Long, DynamicObject> getOnBrdBillSelectPropsById(String selectProps, Set<Long> onBrdInfoIds) {
        return loadById("hr_onbrdinfo", selectProps, onBrdInfoIds);
    }

    /**
     * 全局共享的薪酬结构id
     */
    public static Set<Long> getGlobalShareSalaryStructureIdSet() {
        // Returns only ids; the org lookup below uses the same query helper with a different
        // filter.
        return querySalaryStructureIds(new QFilter("isglobalshare", "=", Boolean.TRUE));
    }

    /**
     * 校验入职信息的录用状态，待入职（1）才允许定薪
     */
    public static ValidateResult<String> checkCandidateEnrollStatus(DynamicObject application, DynamicObject onBrdInfoDy) {
        // The application must have at least one candsetsalperson row, because getFirstPerson
        // returns null for an empty collection.
        String candidateName = getFirstPerson(application).getString("candidate.name");
        // A missing onboarding record fails before the enroll status is looked at.
        if (onBrdInfoDy == null) {
            return new ValidateResult<>(false, ResManager.loadKDString("候选人{0}的入职信息不存在，无法定薪。",
                    "CandidateSetSalApplyHelper_0", "swc-hcdm-business", candidateName));
        }
        // Only the exact value "1" passes; any other value, null included, fails.
        if (!"1".equals(onBrdInfoDy.getString("enrollstatus"))) {
            return new ValidateResult<>(false, ResManager.loadKDString("候选人{0}的录用状态不是“待入职”，无法定薪。",
                    "CandidateSetSalApplyHelper_1", "swc-hcdm-business", candidateName));
        }
        // A passing result carries an empty message.
        return new ValidateResult<>(true, "");
    }

    /**
     * 组织可用的薪酬结构id
     */
    public static Set<Long> getSalaryStructureByOrgId(long orgId) {
        return querySalaryStructureIds(new QFilter("org.id", "=", orgId));
    }

    /**
     * 校验薪酬体系是否包含人员的薪酬结构，通过时返回空串
     */
    public static String validSalStructAndStdScm(DynamicObject personEntry) {
        // Returns "" (pass) when the person has no salary system or no salary structure, so only a
        // present pair is compared.
        DynamicObject stdScmDy = getStdScm(personEntry);
        DynamicObject structureDy = personEntry.getDynamicObject("salarystructure");
        if (stdScmDy == null || structureDy == null) {
            return "";
        }
        long structureId = structureDy.getLong("id");
        // Matches on fbasedataid_id of each salaystructure row. Example: a structure with id 101
        // passes against rows 100 and 101 and fails against rows 100 and 102.
        boolean contains = stdScmDy.getDynamicObjectCollection("salaystructure").stream()
                .anyMatch(item -> item.getLong("fbasedataid_id") == structureId);
        if (contains) {
            return "";
        }
        return ResManager.loadKDString("{0}薪酬体系中未包含{1}。", "CandidateSetSalApplyHelper_2",
                "swc-hcdm-business", stdScmDy.getString("name"), structureDy.getString("name"));
    }

    /**
     * 校验薪酬体系为已审核且启用
     */
    public static ValidateResult<String> checkStdScm(DynamicObject application) {
        // A person without a salary system passes. One with a system fails unless status is "C"
        // and enable is "1".
        DynamicObject stdScmDy = getStdScm(getFirstPerson(application));
        if (stdScmDy != null && (!"C".equals(stdScmDy.getString("status")) || !"1".equals(stdScmDy.getString("enable")))) {
            return new ValidateResult<>(false, ResManager.loadKDString("薪酬体系“{0}”未审核或已禁用，请重新选择。",
                    "CandidateSetSalApplyHelper_3", "swc-hcdm-business", stdScmDy.getString("name")));
        }
        return new ValidateResult<>(true, "");
    }

    /**
     * 校验默认定薪生效日期不早于薪酬体系的首次生效日期
     */
    public static ValidateResult<String> checkStdScmEffectTimeAndEffectTime(DynamicObject application) {
        // getStdScm runs its own query, so this check and checkStdScm each load the system
        // separately.
        DynamicObject personDy = getFirstPerson(application);
        DynamicObject stdScmDy = getStdScm(personDy);
        Date effectDate = personDy.getDate("setsalaryeffdt");
        Date firstBsed = stdScmDy == null ? null : stdScmDy.getDate("firstbsed");
        // Only an effect date strictly before firstbsed fails; the same day passes, and a missing
        // date on either side passes.
        if (effectDate != null && firstBsed != null && effectDate.before(firstBsed)) {
            return new ValidateResult<>(false, ResManager.loadKDString("默认定薪生效日期不能早于薪酬体系的首次生效日期（{0}）。",
                    "CandidateSetSalApplyHelper_4", "swc-hcdm-business", SWCDateTimeUtils.format(firstBsed, "yyyy-MM-dd")));
        }
        return new ValidateResult<>(true, "");
    }

    /**
     * 校验定薪明细的生效日期不晚于失效日期
     */
    public static ValidateResult<String> checkItemBsedAndBsled(DynamicObject application) {
        // Returns at the first record whose itembsed is after its itembsled and reports that row's
        // seq, so later bad rows are not reported; a start equal to the end passes.
        for (DynamicObject recordDy : getFirstPerson(application).getDynamicObjectCollection("persetsalrec")) {
            Date itemBsed = recordDy.getDate("itembsed");
            Date itemBsled = recordDy.getDate("itembsled");
            if (itemBsed != null && itemBsled != null && itemBsed.after(itemBsled)) {
                return new ValidateResult<>(false, ResManager.loadKDString("“定薪明细信息”第{0}行：生效日期不能晚于失效日期。",
                        "CandidateSetSalApplyHelper_5", "swc-hcdm-business", recordDy.getInt("seq")));
            }
        }
        return new ValidateResult<>(true, "");
    }

    /**
     * Shared loader. A null set, or a set with only null and 0 ids, returns an empty map without a
     * query; otherwise rows are keyed by their own id in query order.
     */
    private static Map<Long, DynamicObject> loadById(String entity, String selectProps, Set<Long> ids) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>(16);
        Set<Long> queryIds = ids == null ? null : ids.stream().filter(id -> id != null && id != 0L).collect(Collectors.toSet());
        if (queryIds == null || queryIds.isEmpty()) {
            return result;
        }
        for (DynamicObject dy : new SWCDataServiceHelper(entity).query(selectProps, new QFilter("id", "in", queryIds).toArray())) {
            result.put(dy.getLong("id"), dy);
        }
        return result;
    }

    /**
     * Shared by the global-share lookup and the lookup by org; only ids come back.
     */
    private static Set<Long> querySalaryStructureIds(QFilter filter) {
        return Arrays.stream(new SWCDataServiceHelper("hcdm_salarystructure").query("id", filter.toArray()))
                .map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Every check here looks only at the first candsetsalperson row; later rows are ignored.
     */
    private static DynamicObject getFirstPerson(DynamicObject application) {
        DynamicObjectCollection personDys = application.getDynamicObjectCollection("candsetsalperson");
        return personDys.isEmpty() ? null : personDys.get(0);
    }

    /**
     * 人员所选薪酬体系版本，以库中数据为准，库中没有时取分录上的引用
     */
    private static DynamicObject getStdScm(DynamicObject personDy) {
        // With no selected version the result is null, and the callers treat that as nothing to
        // check.
        DynamicObject stdScmDy = personDy.getDynamicObject("stdscmvid");
        if (stdScmDy == null) {
            return null;
        }
        // The stored row is preferred because it carries status, enable, firstbsed and structures;
        // the entry's reference is the fallback when the id is not found.
        DynamicObject stored = getStdScmMapByVid(Collections.singleton(stdScmDy.getLong("id"))).get(stdScmDy.getLong("id"));
        return Objects.nonNull(stored) ? stored : stdScmDy;
    }

    private static boolean isMainVersion(DynamicObject fileDy) {
        // A boid of 0 or a boid equal to id counts as the main version; a row whose boid points at
        // another id is filtered out.
        return fileDy.getLong("boid") == 0L || fileDy.getLong("boid") == fileDy.getLong("id");
    }
}
