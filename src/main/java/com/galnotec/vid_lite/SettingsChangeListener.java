package com.galnotec.vid_lite;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * One listener serves several preferences. Each block compares preference.getKey() with a key string,
 * and the method always returns true so the new value is accepted.
 */
class SettingsChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsFragment fragment;
	SettingsChangeListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	// Handle changes on preference items
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Date format preference changes
        if(preference.getKey().contentEquals("SdfApp")) {
            // Generate preview
            SimpleDateFormat sdf = new SimpleDateFormat((String) newValue, Locale.getDefault());
            // The preview applies the chosen pattern to the fragment's calendar in the default
            // locale. For example, dd-MM-yyyy shows a two-digit day and month and a four-digit
            // year.
            preference.setSummary(sdf.format(fragment.calendar.getTime()));

            new StatsTracker(fragment.context).logEventWithParams("set_event", "DateFormat", (String) newValue, null);
        }
        // Reminder days before preference item
		if(preference.getKey().contentEquals("rem_before_day")) {
            // Get label by value and use it as preview
            ListPreference listPreference = (ListPreference) preference;
            // binarySearch needs the getEntryValues() array sorted ascending and containing newValue. The index
            // it finds is reused to take the matching entry from getEntries().
            int index = Arrays.binarySearch(listPreference.getEntryValues(), newValue);
            listPreference.setSummary(listPreference.getEntries()[index]);

            // apply() writes asynchronously.
            fragment.prefs.edit().putString("rem_before_day", (String) newValue).apply();

            new StatsTracker(fragment.context).logEventWithParams("set_event", "Before_Day_Set",
                    (String) newValue, null);
        }
        // Show reminder over screen
        if(preference.getKey().contentEquals("show_alert")) {
            // Ask overlay permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runs only when cpref.isChecked() is false. Without overlay permission the box is
                // unchecked and the system settings screen is opened.
                CheckBoxPreference cpref = (CheckBoxPreference) preference;
                if(!cpref.isChecked()) {
                    if (!Settings.canDrawOverlays(fragment.context)) {
                        fragment.showAlertPref.setChecked(false);
                        Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + fragment.context.getPackageName()));
                        // Request code 5 is handled in SettingsFragment.onActivityResult, which
                        // rechecks the permission and sets the box from the result.
                        fragment.startActivityForResult(overlayIntent, 5);
                    }
                }
            }
        }
        // Enable / Disable own sound by default
		if(preference.getKey().contentEquals("Def_sound")) {
            new StatsTracker(fragment.context).logEventWithParams("set_event", "Def_Sound_Set", null, null);
			CheckBoxPreference cbPrefSound = (CheckBoxPreference)preference;
			if(cbPrefSound.isChecked())
                fragment.soundNamePref.setEnabled(true);
			else
                fragment.soundNamePref.setEnabled(false);

		}

        // Theme change
        if(preference.getKey().contentEquals("theme")) {
            ListPreference listPreference = (ListPreference) preference;

            // Set value
            int index = Arrays.binarySearch(listPreference.getEntryValues(), newValue);
            // The stored value is taken from the getEntryValues() array rather than from newValue. commit()
            // writes synchronously, so the restarted activity already reads the new theme.
            String valueString = (String) listPreference.getEntryValues()[index];
            fragment.prefs.edit().putString("theme", valueString).commit();

            // Set label
            preference.setSummary(listPreference.getEntries()[index]);

            new StatsTracker(fragment.context).logEventWithParams("set_event", "Theme_Set",
                    (String) newValue, null);

            // Restart activity to apply theme on visible items
            if (!fragment.currentTheme.contentEquals(valueString)) {
                // currentTheme was read in onCreatePreferences, so picking the active theme again
                // does not restart. A restart happens only when the value differs.
                fragment.startActivity(new Intent(fragment.activity, SettingsActivity.class));
                fragment.activity.overridePendingTransition(R.anim.flip_anim_in, R.anim.flip_anim_out);
                // finish() after startActivity swaps this screen for a fresh instance, which
                // applies the theme in onCreatePreferences.
                fragment.activity.finish();
            }
        }
        // The reminder group follows its switch at once
        if(preference.getKey().contentEquals("general_reminder"))
            fragment.setGroupEnabled((PreferenceGroup) fragment.findPreference("def_reminder"), (Boolean) newValue);
        // Invert the checkbox state
        if(preference.getKey().contentEquals("PlaySound")){
            CheckBoxPreference pref = (CheckBoxPreference) preference;
            pref.setChecked(!pref.isChecked());
        }

		return true;
	}
}
