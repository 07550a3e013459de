/*
 * Wraps the default SharedPreferences behind typed getters and setters, keyed by private constants
 * or literal strings. Every write goes through edit() and apply(), so the in-memory value changes
 * at once and the disk write is queued. Getters supply a default when a key is absent. Currency,
 * login and password default to an empty string, while the server host, port and API URL default
 * to resource values. Many keys sent by the server's config have only a setter in this class.
 */
package com.cynorio;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.cynorio.json.Company;
import com.google.gson.Gson;

/**
 * The app's settings in the default SharedPreferences: those the server's config sends, the
 * driver's choices on the settings screen, the sign-in and where the servers are.
 */
public class Preferences {
    private static final String CURRENCY = "currency";
    private static final String CURRENT_ORDER_ID = "current_order_id";
    private static final String TAXIMETER_ENABLED = "taximeter_enabled";
    private static final String TAXIMETER_STATE = "taximeter_state";
    private static final String IN_DANGER = "in_danger";
    private static final String LOGIN = "login";
    private static final String PASSWORD = "password";
    private static final String SERVER_HOST = "server_host";
    private static final String SERVER_PORT = "server_port";
    private static final String API_URL = "api_url";
    /**
     * A tab id is appended to this prefix, giving one key per tab. For example, tab 3 uses
     * "orders_sort_3".
     */
    private static final String ORDERS_SORT = "orders_sort_";

    /**
     * Kept only for looking up the resource defaults of the server settings.
     */
    private final Context context;
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void putInt(String key, int value) {
        // apply updates the in-memory map immediately, so a following get sees the value, but it
        // writes to disk in the background and reports no failure.
        prefs.edit().putInt(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** The company saved as JSON; null when none. */
    public Company getCompany() {
        // The "company" key has no constant and no setter in this class. A new Gson is built on
        // every call.
        return new Gson().fromJson(prefs.getString("company", null), Company.class);
    }

    public String getCurrency() {
        return prefs.getString(CURRENCY, "");
    }

    public void setCurrency(String currency) {
        putString(CURRENCY, currency);
    }

    public Uri getPersonalOrderSoundUri() {
        return getSoundUri("personal_order_sound");
    }

    public Uri getLiveNowSoundUri() {
        return getSoundUri("live_now_sound");
    }

    /** A ringtone chosen as silent is stored as "", which gives a Uri with an empty path. */
    private Uri getSoundUri(String key) {
        // With no stored value, the system's default notification sound is used.
        return Uri.parse(prefs.getString(key, Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
    }

    public boolean isVibrate() {
        // Vibration stays on until the driver turns it off.
        return prefs.getBoolean("vibrate", true);
    }

    public long getCurrentOrderId() {
        // A value of 0 means no current order has been stored.
        return prefs.getLong(CURRENT_ORDER_ID, 0);
    }

    public void setCurrentOrderId(long orderId) {
        // Calls putLong directly because the private helpers cover only int, boolean and String.
        prefs.edit().putLong(CURRENT_ORDER_ID, orderId).apply();
    }

    public void setVersion(int version) {
        putInt("version", version);
    }

    public void setMaxAllowedParks(int maxAllowedParks) {
        putInt("max_allowed_parks", maxAllowedParks);
    }

    public void setApplyOrderTimeout(int applyOrderTimeout) {
        putInt("apply_order_timeout", applyOrderTimeout);
    }

    public void setAllowTakeBreak(boolean allowTakeBreak) {
        putBoolean("allow_take_break", allowTakeBreak);
    }

    public boolean isTaximeterEnabled() {
        return prefs.getBoolean(TAXIMETER_ENABLED, false);
    }

    public void setTaximeterEnabled(boolean taximeterEnabled) {
        putBoolean(TAXIMETER_ENABLED, taximeterEnabled);
    }

    public void setPrefTaximeterEnabledConfig(boolean taximeterEnabled) {
        putBoolean("taximeter_enabled_config", taximeterEnabled);
    }

    public void setTimeZone(String timeZone) {
        putString("time_zone", timeZone);
    }

    public void setShowParkings(boolean showParkings) {
        putBoolean("show_parkings", showParkings);
    }

    public void setIdleTimeout(int idleTimeout) {
        putInt("idle_timeout", idleTimeout);
    }

    public void setArrivedStateDistance(int distance) {
        putInt("arrived_state_distance", distance);
    }

    public void setDoneStateDistance(int distance) {
        putInt("done_state_distance", distance);
    }

    public void setTravelMinTime(int travelMinTime) {
        putInt("travel_min_time", travelMinTime);
    }

    public boolean isArchiveEnabled() {
        return prefs.getBoolean("archive_enabled", false);
    }

    public void setArchiveEnabled(boolean enabled) {
        putBoolean("archive_enabled", enabled);
    }

    public void setFinOperationsEnabled(boolean enabled) {
        putBoolean("fin_operations_enabled", enabled);
    }

    public void setRatingEnabled(boolean enabled) {
        putBoolean("rating_enabled", enabled);
    }

    public void setIllegitimateOrderEnabled(boolean enabled) {
        putBoolean("illegitimate_order_enabled", enabled);
    }

    public void setRoundPrice(int roundPrice) {
        putInt("round_price", roundPrice);
    }

    public void setRoundPriceUp(boolean roundPriceUp) {
        putBoolean("round_price_up", roundPriceUp);
    }

    public void setShowDriversOnMap(boolean show) {
        putBoolean("show_drivers_on_map", show);
    }

    public void setDriverStore(boolean enabled) {
        putBoolean("driver_store", enabled);
    }

    public void setDriverStoreArchive(boolean enabled) {
        putBoolean("driver_store_archive", enabled);
    }

    /** The running trip as JSON; null removes it. */
    public void saveTaximeterState(String json) {
        if (json == null) {
            // Removing the key, instead of storing a value, makes getTaximeterState fall back to
            // its null default.
            prefs.edit().remove(TAXIMETER_STATE).apply();
        } else {
            putString(TAXIMETER_STATE, json);
        }
    }

    public String getTaximeterState() {
        return prefs.getString(TAXIMETER_STATE, null);
    }

    public boolean isInDanger() {
        return prefs.getBoolean(IN_DANGER, false);
    }

    public void setInDanger(boolean inDanger) {
        putBoolean(IN_DANGER, inDanger);
    }

    public int getCurrentTheme() {
        // Any stored value other than "dark", including a missing key that defaults to "light",
        // gives the light AppTheme.
        return "dark".equals(prefs.getString("theme", "light")) ? R.style.AppTheme_Dark : R.style.AppTheme;
    }

    /** A session is open once the driver has signed in with a login. */
    public boolean isSessionOpened() {
        // getLogin returns "" when the key is absent, so a missing or empty login means no
        // session. The password is not checked here.
        return !TextUtils.isEmpty(getLogin());
    }

    public String getLogin() {
        return prefs.getString(LOGIN, "");
    }

    public void setLogin(String login) {
        putString(LOGIN, login);
    }

    public String getPassword() {
        return prefs.getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        putString(PASSWORD, password);
    }

    public String getServerHost() {
        // Falls back to the built-in resource value until a host is stored. The port and the API
        // URL work the same way.
        return prefs.getString(SERVER_HOST, context.getString(R.string.default_server_host));
    }

    public void setServerHost(String host) {
        putString(SERVER_HOST, host);
    }

    public int getServerPort() {
        return prefs.getInt(SERVER_PORT, context.getResources().getInteger(R.integer.default_server_port));
    }

    public void setServerPort(int port) {
        putInt(SERVER_PORT, port);
    }

    /** The company API's base URL, without a trailing slash. */
    public String getApiUrl() {
        return prefs.getString(API_URL, context.getString(R.string.default_api_url));
    }

    public void setApiUrl(String url) {
        putString(API_URL, url);
    }

    /** The ORDER BY text of a tab's orders list. */
    public String getOrdersSort(int tabId) {
        // A tab that was never sorted lists its orders by Date ascending. The stored text is
        // returned as it stands.
        return prefs.getString(ORDERS_SORT + tabId, "Date ASC");
    }

    public void setOrdersSort(int tabId, String orderBy) {
        putString(ORDERS_SORT + tabId, orderBy);
    }
}
