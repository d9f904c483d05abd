/*
 * Called once a salary adjustment file takes effect: for each file given, its person's current
 * personnel record is given the file (its boid) as the person's adjustment file.
 */
package kd.swc.hcdm.business.salaryadjfile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪档案同步人事档案
 */
public class AdjFilePersonHelper {

    private AdjFilePersonHelper() {
    }

    /**
     * 生效的档案同步到人员当前版本
     */
    public static void syncAdjFilePerson(Set<Long> adjFileIds) {
        DynamicObject[] files = new SWCDataServiceHelper("hcdm_adjfileinfo").query("id,boid,person.id",
            new QFilter[] {new QFilter("id", "in", adjFileIds)});
        Map<Long, Long> personFileMap = new HashMap<>(files.length);
        for (DynamicObject file : files) {
            personFileMap.put(file.getLong("person.id"), file.getLong("boid"));
        }
        if (personFileMap.isEmpty()) {
            return;
        }
        QFilter filter = new QFilter("id", "in", personFileMap.keySet());
        BaseDataHisHelper.addHisCurrFilter(filter);
        SWCDataServiceHelper personHelper = new SWCDataServiceHelper("hrpi_person");
        DynamicObject[] persons = personHelper.query("id,adjfile", new QFilter[] {filter});
        for (DynamicObject person : persons) {
            person.set("adjfile", personFileMap.get(person.getLong("id")));
        }
        personHelper.save(persons);
    }
}
