/*
 * Excess control of a salary item: CANNOT_EXCCONTROL forbids amounts outside the standard's range.
 * The code is the value of the "excesscontrol" field.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 超额管控
 */
public enum ExcessControlEnum {

    CANNOT_EXCCONTROL("1");

    private final String code;

    ExcessControlEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
