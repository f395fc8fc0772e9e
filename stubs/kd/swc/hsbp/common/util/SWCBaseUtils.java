/* Stand-in of the host platform: the open end date of the compensation layer. */
package kd.swc.hsbp.common.util;

import java.util.Date;

public class SWCBaseUtils {
    public static Date getMaxLoseEffectDate() {
        return SWCDateTimeUtils.getMaxBsled();
    }
}
