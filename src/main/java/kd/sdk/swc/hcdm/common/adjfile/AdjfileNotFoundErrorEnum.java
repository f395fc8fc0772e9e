/*
 * Lists the reasons a file version match can fail. Each pairs a Chinese default message with a
 * resource id. batchMatchEffectiveAdjfileVersion sets one of them on the result whenever it cannot
 * return a version.
 */
package kd.sdk.swc.hcdm.common.adjfile;

import kd.bos.dataentity.resource.KDStringBridge;

/**
 * 匹配定调薪档案版本失败的原因
 */
public enum AdjfileNotFoundErrorEnum {

    BSED_NOTMATCH_FILE("当前所选生效日期下，定调薪档案已失效，不可进行定调薪。", "AdjfileNotFoundErrorEnum_0"),

    COVER_UNABLE_FILE("当前生效日期范围内，存在定调薪档案失效不可用，不可进行定调薪。", "AdjfileNotFoundErrorEnum_1"),

    ADJFILE_NOT_FOUND("未找到定调薪档案。", "AdjfileNotFoundErrorEnum_2");

    private final String text;

    private final String resId;

    AdjfileNotFoundErrorEnum(String text, String resId) {
        this.text = text;
        this.resId = resId;
    }

    /**
     * Returns the localizable message of this error.
     */
    public KDStringBridge getLocaleName() {
        return new KDStringBridge(text, resId, "swc-hcdm-sdk");
    }
}
