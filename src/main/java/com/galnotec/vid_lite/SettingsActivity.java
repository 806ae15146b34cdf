package com.galnotec.vid_lite;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

/**
 * Hosts SettingsFragment under a support ActionBar. A nested screen is shown in the same fragment,
 * and back returns from it to the root screen.
 */
public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    private SettingsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "Dark").contentEquals("Light")
                ? R.style.AppCompatLight : R.style.AppCompatDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fragment = new SettingsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.settings, fragment).commitNow();
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen screen) {
        fragment.setPreferenceScreen(screen);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!fragment.screenKey.contentEquals("pscreen")) {
            fragment.onNavigateToScreen(fragment.preferenceScreen);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
