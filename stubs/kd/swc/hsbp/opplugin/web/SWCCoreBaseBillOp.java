/*
 * Stand-in for the platform's salary-cloud operation plug-in base: nothing of its own.
 */
package kd.swc.hsbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class SWCCoreBaseBillOp extends AbstractOperationServicePlugIn {
}
