/*
 * Reads and writes one tab's order-filter settings in the app's default SharedPreferences. Every
 * name passes through key, so tabs never share values. Flags are booleans that default to false,
 * numbers are strings parsed on each read, and the destination parkings are a string set.
 */
package com.cynorio.filter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cynorio.App;

import java.util.Collections;
import java.util.Set;

/**
 * Filter settings of one order tab, kept in the default preferences under "<name>_<tabId>". The
 * server's config turns each filter on or off; the driver's values are read as SettingsActivity
 * stores them, the numbers as text.
 */
public class FilterPreferences {

    private final SharedPreferences preferences;
    private final int tabId;

    public FilterPreferences(App app, int tabId) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(app);
        this.tabId = tabId;
    }

    /**
     * Public, so callers can form the same stored key: "price_filter" on tab 2 gives
     * "price_filter_2".
     */
    public String key(String name) {
        return name + "_" + tabId;
    }

    private boolean get(String name) {
        // A missing key reads as false, so every filter starts off.
        return preferences.getBoolean(key(name), false);
    }

    private int getNumber(String name) {
        String text = preferences.getString(key(name), "");
        // A missing or empty value counts as 0. Other text goes to Integer.parseInt, which throws
        // NumberFormatException on anything that is not a whole number, such as "1.5".
        return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
    }

    private void set(String name, boolean value) {
        // apply writes to disk asynchronously, but the in-memory value changes at once, so a
        // following get already sees it.
        preferences.edit().putBoolean(key(name), value).apply();
    }

    public void setAutoAcceptFilterEnable(boolean enabled) {
        set("auto_accept_filter_enabled", enabled);
    }

    public boolean isAutoAcceptFilterEnabled() {
        return get("auto_accept_filter_enabled");
    }

    public void setRadiusFilterEnable(boolean enabled) {
        set("radius_filter_enabled", enabled);
    }

    public boolean isRadiusFilterEnabled() {
        return get("radius_filter_enabled");
    }

    public void setPriceFilterEnable(boolean enabled) {
        set("price_filter_enabled", enabled);
    }

    public boolean isPriceFilterEnabled() {
        return get("price_filter_enabled");
    }

    public void setDestinationFilterEnable(boolean enabled) {
        set("destination_filter_enabled", enabled);
    }

    public boolean isDestionationFilterEnabled() {
        return get("destination_filter_enabled");
    }

    public boolean isFilterEnabled() {
        return get("filter_enabled");
    }

    public boolean isAutoAccept() {
        return get("auto_accept");
    }

    /**
     * In metres.
     */
    public int getRadiusFilter() {
        return getNumber("radius_filter");
    }

    /**
     * Ids of the allowed destination parkings, as text.
     */
    public Set<String> getDestinationParkingFilter() {
        // The default is an empty set, never null. The set returned by getStringSet must not be
        // modified.
        return preferences.getStringSet(key("destination_parking_filter"), Collections.<String>emptySet());
    }

    public boolean isNonePriceOrders() {
        return get("none_price_orders");
    }

    public int getPriceFilter() {
        return getNumber("price_filter");
    }
}
