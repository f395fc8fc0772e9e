package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 超标准控制
 */
public enum ExcessControlEnum {

    CAN_EXCCONTROL("1"),

    CANNOT_EXCCONTROL("2");

    private final String code;

    ExcessControlEnum(String code) {
        this.code = code;
    }

    /**
     * Returns the code stored in the combo field.
     */
    public String getCode() {
        return code;
    }
}
