/*
 * Formats amounts with two decimals in the US locale, so the separator is a dot whatever the
 * device language.
 */
package com.cynorio.utils;

import android.text.TextUtils;

import java.util.Locale;

public class Format {

    /** Two decimals with a dot: 12.5 gives "12.50". */
    public static String formatDouble(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** As formatDouble(value), followed by " " and the currency when there is one. */
    public static String formatDouble(double value, String currency) {
        // Null and empty currencies both give the bare number: 3 gives "3.00".
        return TextUtils.isEmpty(currency) ? formatDouble(value) : formatDouble(value) + " " + currency;
    }
}
