/*
 * Matches versions of historical base data by date. The caller hands in a map of boid to dates
 * whose values start as null; for each boid and date the version of that boid whose bsed..bsled
 * covers the date (an empty bsled is an open end) is written into the map. History versions
 * (id different from the boid) are preferred over the main row; a date no version covers keeps
 * its null.
 */
package kd.swc.hcdm.business.helper;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description 历史数据按日期匹配版本
 */
public class HisDynMatchVersionHelper {

    /**
     * 按日期匹配版本
     *
     * @param boidToDateToVersion boid -> 日期 -> 版本（初始为 null，匹配结果回写）
     * @param entityNumber        历史实体编码
     */
    public static void matchVidByDate(Map<Long, Map<Date, DynamicObject>> boidToDateToVersion, String entityNumber) {
        if (boidToDateToVersion == null || boidToDateToVersion.isEmpty()) {
            return;
        }
        DynamicObject[] versions = new SWCDataServiceHelper(entityNumber).query("id,boid,bsed,bsled",
                new QFilter("boid", "in", boidToDateToVersion.keySet()).toArray());
        for (DynamicObject version : versions) {
            Map<Date, DynamicObject> dateMap = boidToDateToVersion.get(version.getLong("boid"));
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled");
            boolean isMain = version.getLong("id") == version.getLong("boid");
            for (Map.Entry<Date, DynamicObject> entry : dateMap.entrySet()) {
                Date date = entry.getKey();
                if (date == null || bsed == null || bsed.after(date) || (bsled != null && bsled.before(date))) {
                    continue;
                }
                // 已匹配到历史版本时不再用主版本覆盖
                DynamicObject matched = entry.getValue();
                if (matched == null || (!isMain && matched.getLong("id") == matched.getLong("boid"))) {
                    entry.setValue(version);
                }
            }
        }
    }
}
