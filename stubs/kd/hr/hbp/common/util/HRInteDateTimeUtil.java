/* Stand-in of the host platform: formats a date field for messages, as yyyy-MM-dd. */
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.swc.hsbp.common.util.SWCDateTimeUtils;

public class HRInteDateTimeUtil {
    public static String formatDate(String entityNumber, String fieldKey, Date date) {
        return SWCDateTimeUtils.format(date, "yyyy-MM-dd");
    }
}
