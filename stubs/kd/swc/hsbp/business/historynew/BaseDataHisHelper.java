/*
 * Stand-in for the platform's history helper: limits a filter to the current versions.
 */
package kd.swc.hsbp.business.historynew;

import kd.bos.orm.query.QFilter;

public final class BaseDataHisHelper {

    private BaseDataHisHelper() {
    }

    public static void addHisCurrFilter(QFilter filter) {
        filter.and("iscurrentversion", "=", Boolean.TRUE);
    }
}
