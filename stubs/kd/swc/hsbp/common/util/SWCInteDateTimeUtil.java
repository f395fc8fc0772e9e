/* Stand-in of the host platform: formats a date field for messages, as yyyy-MM-dd. */
package kd.swc.hsbp.common.util;

import java.util.Date;

public class SWCInteDateTimeUtil {
    public static String formatDate(String entityNumber, String fieldKey, Date date) {
        return SWCDateTimeUtils.format(date, "yyyy-MM-dd");
    }
}
