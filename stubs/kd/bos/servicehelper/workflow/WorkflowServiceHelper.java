/*
 * Stand-in for the platform's workflow service: an entity has a process definition when a wf_procdef record
 * of the store names it.
 */
package kd.bos.servicehelper.workflow;

import kd.bos.orm.query.QFilter;
import runner.Store;

public final class WorkflowServiceHelper {

    private WorkflowServiceHelper() {
    }

    public static Boolean existProcDefByEntityNumber(String entityNumber) {
        return !Store.query("wf_procdef", new QFilter("entitynumber", "=", entityNumber)).isEmpty();
    }
}
