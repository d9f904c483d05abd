/*
 * The outcome of one file version match: the matched file version and salary system version, or,
 * when no file version matched, the reason and the file number the message names.
 */
package kd.sdk.swc.hcdm.common.adjfile;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 档案版本匹配结果
 */
public class AdjfileMatchResult {

    private DynamicObject adjfileVersion;

    private DynamicObject stdScmVersion;

    private AdjfileNotFoundErrorEnum adjfileNotFoundErrorEnum;

    private String adjFileNumber;

    public DynamicObject getAdjfileVersion() {
        return adjfileVersion;
    }

    public void setAdjfileVersion(DynamicObject adjfileVersion) {
        this.adjfileVersion = adjfileVersion;
    }

    public DynamicObject getStdScmVersion() {
        return stdScmVersion;
    }

    public void setStdScmVersion(DynamicObject stdScmVersion) {
        this.stdScmVersion = stdScmVersion;
    }

    public AdjfileNotFoundErrorEnum getAdjfileNotFoundErrorEnum() {
        return adjfileNotFoundErrorEnum;
    }

    public void setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum adjfileNotFoundErrorEnum) {
        this.adjfileNotFoundErrorEnum = adjfileNotFoundErrorEnum;
    }

    public void setAdjFileNumber(String adjFileNumber) {
        this.adjFileNumber = adjFileNumber;
    }

    /**
     * "<file number>：<reason>", the reason coming from the not-found enum.
     */
    public String getAdjFileNotFoundMsg() {
        return String.join("：", adjFileNumber, adjfileNotFoundErrorEnum.getLocaleName().loadKDString());
    }
}
