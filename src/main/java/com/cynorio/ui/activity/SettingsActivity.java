/*
 * Builds the settings screen from R.xml.preferences and then adds one category per order tab
 * stored in the database. Each category holds filter rows whose keys come from
 * FilterPreferences.key for that tab, so every tab's values are stored under separate keys. Which
 * rows appear depends on what FilterPreferences reports as enabled for the tab. The parking list
 * is read once and shared by every tab's destination picker.
 */
package com.cynorio.ui.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.InputType;

import com.activeandroid.query.Select;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.OrderTab;
import com.cynorio.db.Parking;
import com.cynorio.filter.FilterPreferences;

import java.util.List;

/**
 * The driver's settings (theme, vibration, sounds), stored in the default SharedPreferences under
 * the keys Preferences reads, then a category of each order tab with the driver's filters that
 * FilterPreferences reads: the filter switch, and the settings of each filter the config allows.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App app = (App) getApplication();
        // The theme has to be set before super.onCreate, because the window is created there with
        // whatever theme is current.
        setTheme(app.getPreferences().getCurrentTheme());
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The query runs once for all tabs. parkingNames and parkingIds are filled in the same
        // order, so the entry shown as parkingNames[i] is stored as parkingIds[i]. An empty table
        // gives empty arrays and a destination picker with no entries.
        List<Parking> parkings = new Select().from(Parking.class).execute();
        String[] parkingNames = new String[parkings.size()];
        String[] parkingIds = new String[parkings.size()];
        for (int i = 0; i < parkingIds.length; i++) {
            parkingNames[i] = parkings.get(i).name;
            // Ids are kept as strings because MultiSelectListPreference stores the chosen entry
            // values as a set of strings.
            parkingIds[i] = String.valueOf(parkings.get(i).parkingId);
        }
        for (OrderTab tab : new Select().from(OrderTab.class).<OrderTab>execute()) {
            FilterPreferences filter = new FilterPreferences(app, tab.tabId);
            PreferenceCategory category = new PreferenceCategory(this);
            category.setTitle(tab.name);
            // The category is attached to the screen before any rows go into it, since rows take
            // their preference manager from the group they join.
            getPreferenceScreen().addPreference(category);
            // The filter switch is added for every tab, even when none of the filters below is
            // allowed.
            category.addPreference(checkBox(filter.key("filter_enabled"), R.string.pref_filter));
            if (filter.isAutoAcceptFilterEnabled()) {
                category.addPreference(checkBox(filter.key("auto_accept"), R.string.pref_auto_accept));
            }
            if (filter.isRadiusFilterEnabled()) {
                category.addPreference(number(filter.key("radius_filter"), R.string.pref_radius_filter));
            }
            if (filter.isPriceFilterEnabled()) {
                // The price filter brings two rows: the price number and the checkbox for orders
                // without a price.
                category.addPreference(number(filter.key("price_filter"), R.string.pref_price_filter));
                category.addPreference(checkBox(filter.key("none_price_orders"), R.string.pref_none_price_orders));
            }
            if (filter.isDestionationFilterEnabled()) {
                MultiSelectListPreference destinations = new MultiSelectListPreference(this);
                destinations.setKey(filter.key("destination_parking_filter"));
                destinations.setTitle(R.string.pref_destination_parkings);
                destinations.setEntries(parkingNames);
                destinations.setEntryValues(parkingIds);
                category.addPreference(destinations);
            }
        }
    }

    /**
     * Sets only the key and title, so with no stored value the box starts unchecked.
     */
    private Preference checkBox(String key, int titleId) {
        CheckBoxPreference preference = new CheckBoxPreference(this);
        preference.setKey(key);
        preference.setTitle(titleId);
        return preference;
    }

    private Preference number(String key, int titleId) {
        EditTextPreference preference = new EditTextPreference(this);
        preference.setKey(key);
        preference.setTitle(titleId);
        // TYPE_CLASS_NUMBER without sign or decimal flags lets the keyboard enter digits only.
        // EditTextPreference still stores the text as a String, which readers must parse.
        preference.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        return preference;
    }
}
