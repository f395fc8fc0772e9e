/*
 * Error messages, each loaded by its resource id in the swc-hcdm-common group, with placeholders
 * filled on each call.
 */
package kd.swc.hcdm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定调薪错误信息
 */
public enum HCDMErrInfoEnum {

    COMMON_MUST_INPUT_VALUE("请填写：{0}。", "HCDMErrInfoEnum_0"),

    /**
     * The placeholders {0}, {1} and {2} take the args in order.
     */
    ADJ_APPR_BILL_EMPLOYEE_EXISTS_CANDIDATE("{0}（{1}）存在在途的候选人定薪申请单（{2}），无法进行定调薪。", "HCDMErrInfoEnum_1");

    private final String text;

    private final String resId;

    HCDMErrInfoEnum(String text, String resId) {
        this.text = text;
        this.resId = resId;
    }

    /**
     * Returns the localized message with its placeholders filled from args.
     */
    public String getMsg(Object... args) {
        // The text here is the default used when the resource has no localized entry.
        return ResManager.loadKDString(text, resId, "swc-hcdm-common", args);
    }
}
