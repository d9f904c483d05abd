/*
 * The person licence check of salary adjustment files, through the platform's licence service:
 * verifyCert asks whether each person (by personindexid) holds a licence and lists those who do
 * not; calPersonCertByPersonId asks the service to assign licences to the current versions of the
 * given persons and logs each refusal.
 */
package kd.swc.hcdm.business.salaryadjfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪档案人员许可
 */
public class AdjFileCertCommonHelper {

    /**
     * Used only to log persons to whom the licence service refused a licence.
     */
    private static final Log LOGGER = LogFactory.getLog(AdjFileCertCommonHelper.class);

    private AdjFileCertCommonHelper() {
    }

    /**
     * 校验人员许可：failList 为未通过的人员索引id，message 为错误信息，msg 为提示信息
     */
    public static Map<String, Object> verifyCert(DynamicObjectCollection persons) {
        // Person index ids are put in a set, so duplicate persons are checked once.
        Set<Long> personIndexIds = new HashSet<>(16);
        for (DynamicObject person : persons) {
            personIndexIds.add(person.getLong("personindexid"));
        }
        Map<Long, Boolean> checkResult = LicenseServiceHelper.checkPersonLicense(personIndexIds);
        Set<Long> failList = new HashSet<>(16);
        for (Long personIndexId : personIndexIds) {
            // A false answer and a missing answer both count as failed, so a person the service
            // does not report ends up in failList.
            if (!Boolean.TRUE.equals(checkResult.get(personIndexId))) {
                failList.add(personIndexId);
            }
        }
        // showMessage is always "false", and message is set even when failList is empty; callers
        // must decide by failList.
        Map<String, String> msg = new HashMap<>(4);
        msg.put("showMessage", "false");
        Map<String, Object> result = new HashMap<>(4);
        result.put("failList", failList);
        result.put("message", ResManager.loadKDString("人员许可校验未通过，请联系管理员分配许可。",
            "AdjFileCertCommonHelper_0", "swc-hcdm-business"));
        result.put("msg", msg);
        return result;
    }

    /**
     * 为人员（当前版本）分配许可
     */
    public static void calPersonCertByPersonId(List<Long> personIds) {
        QFilter filter = new QFilter("id", "in", personIds);
        // Restricts the query to the current version of each person, so history rows are not given
        // licences.
        BaseDataHisHelper.addHisCurrFilter(filter);
        DynamicObject[] persons = new SWCDataServiceHelper("hrpi_person").query("id", new QFilter[] {filter});
        List<Long> ids = new ArrayList<>(persons.length);
        for (DynamicObject person : persons) {
            ids.add(person.getLong("id"));
        }
        // The assign service is called only when at least one current person row is found.
        if (ids.isEmpty()) {
            return;
        }
        Map<Long, Boolean> assignResult = LicenseServiceHelper.assignPersonLicense(ids);
        for (Long id : ids) {
            if (!Boolean.TRUE.equals(assignResult.get(id))) {
                // Refusals are only logged; the method neither throws nor returns them.
                LOGGER.info("AdjFileCertCommonHelper calPersonCertByPersonId: no licence assigned to person {}", id);
            }
        }
    }
}
