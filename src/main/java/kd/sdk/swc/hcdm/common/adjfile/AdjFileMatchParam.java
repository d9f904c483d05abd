/*
 * One request to match a salary adjustment file version: the file's boid, the dates, whether versions
 * not yet effective may match, and the caller's key under which the result comes back.
 */
package kd.sdk.swc.hcdm.common.adjfile;

import java.util.Date;

/**
 * 档案版本匹配参数
 */
public class AdjFileMatchParam {

    private Long adjFileBoId;

    private Date bsed;

    private Date bsled;

    private String unionId;

    private boolean matchUnEffect;

    public Long getAdjFileBoId() {
        return adjFileBoId;
    }

    public void setAdjFileBoId(Long adjFileBoId) {
        this.adjFileBoId = adjFileBoId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public boolean isMatchUnEffect() {
        return matchUnEffect;
    }

    public void setMatchUnEffect(boolean matchUnEffect) {
        this.matchUnEffect = matchUnEffect;
    }
}
