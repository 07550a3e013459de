package com.cynorio.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cynorio.App;
import com.cynorio.R;

/**
 * The driver's settings (theme, vibration, sounds), stored in the default SharedPreferences under
 * the keys Preferences reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(((App) getApplication()).getPreferences().getCurrentTheme());
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
