package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 定调薪计算方式
 */
public enum CalcType {

    GRADE_RANK("1"),

    RATIO("2"),

    AMOUNT("3");

    private final String code;

    CalcType(String code) {
        this.code = code;
    }

    /**
     * Returns the code stored in the combo field.
     */
    public String getCode() {
        return code;
    }
}
