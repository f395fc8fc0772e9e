package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 超标准类型
 */
public enum OverStandardTypeEnum {

    BELOW_LIMIT("1"),

    UPPER_LIMIT("2");

    private final String code;

    OverStandardTypeEnum(String code) {
        this.code = code;
    }

    /**
     * Returns the code stored in the combo field.
     */
    public String getCode() {
        return code;
    }
}
