/* Stand-in of the host platform: date helpers; dates are read and written as yyyy-MM-dd, open end 2999-12-31. */
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SWCDateTimeUtils {
    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        return format.parse(text);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** True when a's day is before b's day. */
    public static boolean dayBefore(Date a, Date b) {
        return a != null && b != null && format(a, "yyyyMMdd").compareTo(format(b, "yyyyMMdd")) < 0;
    }

    public static Date getMaxBsled() {
        try {
            return parseDate("2999-12-31");
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
