package com.belrovio.hotel.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times in milliseconds for the wake-up picker and its request.
 */
public class DateFormatUtils {

    public static String long2Str(long millis, boolean withTime) {
        return long2Str(millis, withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
    }

    public static String long2Str(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
