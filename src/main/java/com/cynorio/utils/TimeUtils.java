/*
 * Converts the server's date text to a Date, and converts between seconds and milliseconds.
 * Display formats follow the device locale, while server text is parsed in the US locale. Each
 * call builds a new SimpleDateFormat, since that class is not thread-safe, so no instance is
 * shared between threads.
 */
package com.cynorio.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /** How the server writes dates. */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    }

    public static DateFormat getTimeFormat() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    /** The server's date text as a Date; null when empty or unparsable. */
    public static Date stringToDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static long secondsToMilliseconds(int seconds) {
        // The long literal keeps the product from overflowing int: 3,000,000 seconds gives
        // 3,000,000,000 ms, which is past the int maximum of about 2.1 billion.
        return seconds * 1000L;
    }

    public static double millisecondsToSecconds(long milliseconds) {
        // Dividing by a double keeps fractions: 1500 gives 1.5.
        return milliseconds / 1000d;
    }
}
