/*
 * How an adjustment row computes its new amount: by grade and rank, by a ratio, or by an amount. The
 * code is the value of the detail row's "calctype" field.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 调薪方式
 */
public enum CalcType {

    GRADE_RANK("1"),
    RATIO("2"),
    AMOUNT("3");

    private final String code;

    CalcType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
