/*
 * Service of candidate set-salary applications. matchAndSetExistFile links the first candsetsalperson
 * row of each application to the salary adjustment file it already has: a file (main version,
 * status not "E") of the row's depemp with the application's org and country and the row's salary
 * system (stdscmvid.boid). Exactly one such file is set as the row's salaryadjfile; several give the
 * row a message. Rows already linked to a file are matched again only when cover is true.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description 候选人定薪申请服务
 */
public class CandidateSetSalApplyService {

    /**
     * 匹配已有定调薪档案并回写到首行定薪人员
     *
     * @param applications 申请单
     * @param cover        已关联档案的人员是否重新匹配
     * @return 匹配失败的人员分录与提示信息
     */
    public static Map<DynamicObject, String> matchAndSetExistFile(List<DynamicObject> applications, boolean cover) {
        Map<DynamicObject, String> result = new HashMap<>(16);
        Map<DynamicObject, DynamicObject> personToAppl = new HashMap<>(16);
        for (DynamicObject application : applications) {
            DynamicObjectCollection personDys = application.getDynamicObjectCollection("candsetsalperson");
            if (!personDys.isEmpty() && personDys.get(0).getLong("depemp.id") != 0L
                    && (cover || personDys.get(0).getDynamicObject("salaryadjfile") == null)) {
                personToAppl.put(personDys.get(0), application);
            }
        }
        if (personToAppl.isEmpty()) {
            return result;
        }
        Set<Long> depEmpIds = personToAppl.keySet().stream().map(personDy -> personDy.getLong("depemp.id"))
                .collect(Collectors.toSet());
        QFilter filter = new QFilter("depemp.id", "in", depEmpIds).and("status", "!=", "E");
        Map<String, List<DynamicObject>> keyToFiles = Arrays.stream(new SWCDataServiceHelper("hcdm_adjfileinfo")
                        .query("id,boid,number,bsed,bsled,depemp,org,country,stdscm", filter.toArray()))
                .filter(fileDy -> fileDy.getLong("boid") == 0L || fileDy.getLong("boid") == fileDy.getLong("id"))
                .collect(Collectors.groupingBy(fileDy -> String.join("-", fileDy.getString("depemp.id"),
                        fileDy.getString("org.id"), fileDy.getString("country.id"), fileDy.getString("stdscm.boid"))));
        personToAppl.forEach((personDy, application) -> {
            String key = String.join("-", personDy.getString("depemp.id"), application.getString("org.id"),
                    application.getString("country.id"), personDy.getString("stdscmvid.boid"));
            List<DynamicObject> files = keyToFiles.get(key);
            if (files == null) {
                return;
            }
            if (files.size() == 1) {
                personDy.set("salaryadjfile", files.get(0));
            } else {
                String numbers = files.stream().map(fileDy -> fileDy.getString("number")).collect(Collectors.joining("、"));
                result.put(personDy, ResManager.loadKDString("{0}（{1}）匹配到多个定调薪档案（{2}），请指定关联的定调薪档案。",
                        "CandidateSetSalApplyService_0", "swc-hcdm-business", personDy.getString("candidate.name"),
                        personDy.getString("candidate.number"), numbers));
            }
        });
        return result;
    }
}
