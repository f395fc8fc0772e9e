package kd.sdk.swc.hcdm.business.extpoint.adjfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定调薪归属类型
 */
public enum AdjAttributionType {

    DECATTRTYPE("1", "定薪", "AdjAttributionType_0"),

    ADJATTRTYPE("2", "调薪", "AdjAttributionType_1");

    private final String code;

    private final String text;

    private final String resId;

    AdjAttributionType(String code, String text, String resId) {
        this.code = code;
        this.text = text;
        this.resId = resId;
    }

    /**
     * Returns the type whose code equals the given code, or null for an unknown, empty or null code.
     */
    public static AdjAttributionType getByCode(String code) {
        for (AdjAttributionType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the code stored in the attributiontype combo field.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the localized display name, 定薪 or 调薪.
     */
    public String getDisplayName() {
        return ResManager.loadKDString(text, resId, "swc-hcdm-sdk");
    }
}
