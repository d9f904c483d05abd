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

    public Long getRankId() {
        return rankId;
    }
}
