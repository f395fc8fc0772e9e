package kd.swc.hcdm.common.enums;

/**
 * 确认状态
 */
public enum ConfirmStatusEnum {

    UN_CONFIRM("0"),

    CONFIRMED("1");

    private final String code;

    ConfirmStatusEnum(String code) {
        this.code = code;
    }

    /**
     * Returns the code stored in the combo field.
     */
    public String getCode() {
        return code;
    }
}
