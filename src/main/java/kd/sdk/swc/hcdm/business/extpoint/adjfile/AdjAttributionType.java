/*
 * Attribution type of a salary adjustment reason: salary setting (定薪) or salary adjustment (调薪).
 * The code is the value stored in the reason's "attributiontype" field.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定调薪归因类型
 */
public enum AdjAttributionType {

    DECATTRTYPE("1", "定薪", "AdjAttributionType_0"),
    ADJATTRTYPE("2", "调薪", "AdjAttributionType_1");

    private final String code;
    private final String name;
    private final String resourceId;

    AdjAttributionType(String code, String name, String resourceId) {
        this.code = code;
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return ResManager.loadKDString(name, resourceId, "swc-hcdm-sdk");
    }

    /**
     * The constant of that code, or null for an empty or unknown code.
     */
    public static AdjAttributionType getByCode(String code) {
        for (AdjAttributionType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
