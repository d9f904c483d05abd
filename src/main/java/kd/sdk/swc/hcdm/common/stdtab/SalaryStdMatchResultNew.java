/*
 * The grade and rank a salary standard match found for one item.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪酬标准匹配结果
 */
public class SalaryStdMatchResultNew {

    private Long gradeId;

    private Long rankId;

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public Long getRankId() {
        return rankId;
    }

    public void setRankId(Long rankId) {
        this.rankId = rankId;
    }
}
