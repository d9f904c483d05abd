/*
 * Application service of the salary setting/adjustment approval bill. getAdjFieldCfgById reads a
 * detail field configuration. The two match methods share one matching: per request, the
 * hcdm_adjfileinfo version of the file (boid) whose bsed..bsled covers the request's bsed (an empty
 * bsled is an open end), in status "C", or in any status but "E" when the request matches versions
 * not yet effective; history versions (id different from the boid) are preferred over the main row.
 * The hcdm_stdscm version of that file version's salary system covering the same date is then
 * matched through HisDynMatchVersionHelper. Results are keyed by the request's unionId; when no file
 * version matches, the result carries the reason and the file number instead.
 */
package kd.swc.hcdm.business.adjapplication.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileNotFoundErrorEnum;
import kd.swc.hcdm.business.helper.HisDynMatchVersionHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪申请应用服务
 */
public class AdjApprovalApplicationService {

    /**
     * 查询定调薪明细字段配置
     */
    public DynamicObject getAdjFieldCfgById(long adjFieldCfgId) {
        DynamicObject[] adjFieldCfgs = new SWCDataServiceHelper("hcdm_adjfieldcfg").query(
                "id,entryentity.adjdetailfield.fieldnumber,entryentity.adjdetailfield.mustinput",
                new QFilter[] {new QFilter("id", "=", adjFieldCfgId)});
        return adjFieldCfgs.length == 0 ? null : adjFieldCfgs[0];
    }

    /**
     * 定调薪申请单按生效日期匹配档案版本；两个标志不改变匹配结果
     */
    public Map<String, AdjfileMatchResult> matchAdjFileVersionWithBsedForBill(List<AdjFileMatchParam> params,
                                                                              boolean flag,
                                                                              boolean skipCheckPermission) {
        return matchAdjFileVersionWithBsed(params);
    }

    /**
     * 定调薪记录修正按生效日期匹配档案版本；两个标志不改变匹配结果
     */
    public Map<String, AdjfileMatchResult> matchAdjFileVersionWithBsedForRevision(List<AdjFileMatchParam> params,
                                                                                  boolean flag,
                                                                                  boolean skipCheckPermission) {
        return matchAdjFileVersionWithBsed(params);
    }

    private Map<String, AdjfileMatchResult> matchAdjFileVersionWithBsed(List<AdjFileMatchParam> params) {
        Map<String, AdjfileMatchResult> results = new HashMap<>(params.size());
        Set<Long> fileBoIds = params.stream().map(AdjFileMatchParam::getAdjFileBoId).collect(Collectors.toSet());
        DynamicObject[] fileVersions = new SWCDataServiceHelper("hcdm_adjfileinfo").query(
                "id,boid,number,status,bsed,bsled,stdscm,salaystructure",
                new QFilter[] {new QFilter("boid", "in", fileBoIds)});
        Map<Long, List<DynamicObject>> fileVersionsByBoId = new HashMap<>(fileBoIds.size());
        for (DynamicObject fileVersion : fileVersions) {
            fileVersionsByBoId.computeIfAbsent(fileVersion.getLong("boid"), key -> new ArrayList<>(10)).add(fileVersion);
        }
        // 薪酬体系boid -> 日期 -> 薪酬体系版本
        Map<Long, Map<Date, DynamicObject>> stdScmVersions = new HashMap<>(16);
        for (AdjFileMatchParam param : params) {
            AdjfileMatchResult result = new AdjfileMatchResult();
            List<DynamicObject> versions = fileVersionsByBoId.get(param.getAdjFileBoId());
            if (versions == null) {
                result.setAdjFileNumber(String.valueOf(param.getAdjFileBoId()));
                result.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.FILE_NOT_FOUND);
            } else {
                DynamicObject fileVersion = matchFileVersion(versions, param);
                if (fileVersion == null) {
                    result.setAdjFileNumber(versions.get(0).getString("number"));
                    result.setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum.VERSION_NOT_FOUND);
                } else {
                    result.setAdjfileVersion(fileVersion);
                    stdScmVersions.computeIfAbsent(fileVersion.getLong("stdscm.boid"), key -> new HashMap<>(16))
                            .put(param.getBsed(), null);
                }
            }
            results.put(param.getUnionId(), result);
        }
        HisDynMatchVersionHelper.matchVidByDate(stdScmVersions, "hcdm_stdscm");
        for (AdjFileMatchParam param : params) {
            AdjfileMatchResult result = results.get(param.getUnionId());
            if (result.getAdjfileVersion() != null) {
                result.setStdScmVersion(stdScmVersions.get(result.getAdjfileVersion().getLong("stdscm.boid"))
                        .get(param.getBsed()));
            }
        }
        return results;
    }

    private DynamicObject matchFileVersion(List<DynamicObject> versions, AdjFileMatchParam param) {
        Date bsed = param.getBsed();
        DynamicObject matched = null;
        for (DynamicObject version : versions) {
            String status = version.getString("status");
            boolean statusMatched = param.isMatchUnEffect() ? !"E".equals(status) : "C".equals(status);
            Date versionBsed = version.getDate("bsed");
            Date versionBsled = version.getDate("bsled");
            if (!statusMatched || versionBsed == null || versionBsed.after(bsed)
                    || (versionBsled != null && versionBsled.before(bsed))) {
                continue;
            }
            if (matched == null || version.getLong("id") != version.getLong("boid")) {
                matched = version;
            }
        }
        return matched;
    }
}
