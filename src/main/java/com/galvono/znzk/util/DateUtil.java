/*
 * Formats epoch milliseconds with a pattern in the device's locale and time zone. A new formatter
 * is built per call, so concurrent callers share none.
 */
package com.galvono.znzk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String formatUnixTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
