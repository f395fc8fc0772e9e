package kd.sdk.swc.hcdm.common.adjfile;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 匹配定调薪档案有效版本的结果
 */
public class AdjfileMatchResult {

    private DynamicObject adjfileVersion;

    private AdjfileNotFoundErrorEnum adjfileNotFoundErrorEnum;

    /**
     * Returns the matched file version, or null when the match failed.
     */
    public DynamicObject getAdjfileVersion() {
        return adjfileVersion;
    }

    /**
     * Sets the matched file version.
     */
    public void setAdjfileVersion(DynamicObject adjfileVersion) {
        this.adjfileVersion = adjfileVersion;
    }

    /**
     * Returns why the match failed.
     */
    public AdjfileNotFoundErrorEnum getAdjfileNotFoundErrorEnum() {
        return adjfileNotFoundErrorEnum;
    }

    /**
     * Sets why the match failed.
     */
    public void setAdjfileNotFoundErrorEnum(AdjfileNotFoundErrorEnum adjfileNotFoundErrorEnum) {
        this.adjfileNotFoundErrorEnum = adjfileNotFoundErrorEnum;
    }
}
