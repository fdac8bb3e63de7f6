/*
 * Builds a SimpleDateFormat with a fixed US locale, then optionally pins it to UTC or to a given
 * zone. createUtcFormat and createZonedFormat both start from createFormat and change only the
 * zone. Each call returns a new instance that the caller owns.
 */
package com.soltevex.teamleader.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats for the server's fixed patterns (US locale, so digits and month names never change
 * with the device's language) and for showing times in a given zone.
 */
public class DateFormatUtils {

    /**
     * In the device's default time zone.
     */
    public static DateFormat createFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    public static DateFormat createUtcFormat(String pattern) {
        return createZonedFormat(pattern, TimeZone.getTimeZone("UTC"));
    }

    public static DateFormat createZonedFormat(String pattern, TimeZone timeZone) {
        DateFormat format = createFormat(pattern);
        // The zone changes only how instants are printed and parsed, not the pattern; the same
        // instant formats as 12:00 in UTC and as 13:00 in a zone one hour ahead.
        format.setTimeZone(timeZone);
        return format;
    }
}
