package kd.sdk.swc.hcdm.common.adjfile;

import java.util.Date;

/**
 * 匹配定调薪档案有效版本的参数
 */
public class AdjFileMatchParam {

    private Long adjFileBoId;

    private Date bsed;

    private Date bsled;

    private String unionId;

    /**
     * Returns the boid of the adjustment file.
     */
    public Long getAdjFileBoId() {
        return adjFileBoId;
    }

    /**
     * Sets the boid of the adjustment file.
     */
    public void setAdjFileBoId(Long adjFileBoId) {
        this.adjFileBoId = adjFileBoId;
    }

    /**
     * Returns the start of the date range to match.
     */
    public Date getBsed() {
        return bsed;
    }

    /**
     * Sets the start of the date range to match.
     */
    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    /**
     * Returns the end of the date range to match.
     */
    public Date getBsled() {
        return bsled;
    }

    /**
     * Sets the end of the date range to match.
     */
    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    /**
     * Returns the key of this parameter in the result map.
     */
    public String getUnionId() {
        return unionId;
    }

    /**
     * Sets the key of this parameter in the result map.
     */
    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    /**
     * Sets the flag for a bsed before the file's minimum bsed; the match does not read it.
     */
    public void setBeforeAdjFileMinBsed(boolean beforeAdjFileMinBsed) {
    }
}
