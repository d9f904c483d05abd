/*
 * Message templates shared by the module's validators; getMsg fills the {n} placeholders.
 */
package kd.swc.hcdm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定调薪错误信息
 */
public enum HCDMErrInfoEnum {

    /**
     * The {0}, {1} and {2} placeholders are filled in order by the arguments given to getMsg.
     */
    COMMON_MUST_INPUT_VALUE("请填写{0}。", "HCDMErrInfoEnum_0"),
    ADJ_APPR_BILL_EMPLOYEE_EXISTS_CANDIDATE("{0}（{1}）：存在在途的候选人定薪申请单（单据编号：{2}），无法进行定调薪。",
            "HCDMErrInfoEnum_1");

    private final String msg;
    private final String resourceId;

    HCDMErrInfoEnum(String msg, String resourceId) {
        this.msg = msg;
        this.resourceId = resourceId;
    }

    public String getMsg(Object... args) {
        // The args are passed on to ResManager together with the template's resource id, which is
        // looked up in the swc-hcdm-common project.
        return ResManager.loadKDString(msg, resourceId, "swc-hcdm-common", args);
    }
}
