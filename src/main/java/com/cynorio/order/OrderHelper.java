/*
 * Static helpers over an Order: a start-time check and the short texts shown for markup and
 * discount.
 */
package com.cynorio.order;

import com.cynorio.App;
import com.cynorio.db.Order;
import com.cynorio.utils.Format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

public class OrderHelper {

    /**
     * An order without a date, or whose date has come, can be performed now.
     */
    public static boolean canStartPerforming(Order order) {
        // !after(now) also accepts a date equal to now.
        return order.date == null || !order.date.after(new Date());
    }

    public static String getMarkupText(App app, Order order, String currency) {
        return getText(order.markupPercent, order.markupAmount, currency);
    }

    public static String getMarkupTextWithoutCurrency(App app, Order order) {
        return getText(order.markupPercent, order.markupAmount, null);
    }

    public static String getDiscountText(App app, Order order, String currency) {
        return getText(order.discountPercent, order.discountAmount, currency);
    }

    /**
     * The percent ("10%") when set, else the amount, else "".
     */
    private static String getText(float percent, float amount, String currency) {
        if (percent > 0) {
            // Locale.US fixes the decimal point. "0.##" drops trailing zeros and keeps at most two
            // decimals, so 10 gives "10%", 12.5 gives "12.5%" and 0.333 gives "0.33%".
            return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(percent) + "%";
        }
        // A percent above 0 always wins. The amount is formatted only when there is no percent,
        // and zero or negative values for both give "".
        if (amount > 0) {
            return Format.formatDouble(amount, currency);
        }
        return "";
    }
}
