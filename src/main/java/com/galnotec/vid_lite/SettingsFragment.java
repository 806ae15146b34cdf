/*
 * Builds the settings screen. onCreatePreferences applies the stored theme, loads the preference
 * XML, fills summaries from saved values and attaches listeners; most change events go to one
 * shared SettingsChangeListener. The listener classes read prefs, calendar, activity and several
 * preferences straight from this fragment's fields. onAttach must run first because it sets
 * context, activity and prefs, and onActivityCreated supplies the action bar used by onResume and
 * onNavigateToScreen. Results from sound picking, the overlay permission screen and social sign-in
 * come back through onActivityResult, keyed by request code.
 */
package com.galnotec.vid_lite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Set in onAttach. The listeners use it for stats logging and permission checks.
     */
    Context context;
    /**
     * The theme read at creation. The theme change handler restarts the activity only when the new
     * value differs from this one.
     */
    String currentTheme;
    /**
     * The reference time for the date-format previews, set in onCreatePreferences and read by the
     * change listener.
     */
    Calendar calendar;
    SharedPreferences prefs;
    /**
     * The sound choice preference. Its summary shows SoundN, and its enabled state is changed by
     * the Def_sound handlers.
     */
    Preference soundNamePref;
    private CheckBoxPreference vkShowPref, okShowPref, fbShowPref, mmShowPref;
    /**
     * The overlay-alert checkbox. It is unchecked whenever overlay permission is found missing.
     */
    CheckBoxPreference showAlertPref;
    private ListPreference remBeforeDayPref;
    private PreferenceGroup reminderGroup, widgetGroup;
    private String rootKey;
    public PreferenceScreen preferenceScreen;
    ActionBar actionBar;
    AppCompatActivity activity;
    /**
     * Slot 4 holds the system date pattern. It is null when that pattern is empty or cannot be
     * read.
     */
    private final SimpleDateFormat[] dateFormats = new SimpleDateFormat[5];
    /**
     * The key of the screen currently shown. It changes when a nested screen is opened.
     */
    public String screenKey = "pscreen";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the host to be an AppCompatActivity. onResume and onNavigateToScreen set their
        // subtitles through this bar.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 1 returns a picked sound, 5 returns from the overlay permission settings,
        // and 112 returns from social sign-in.
        switch (requestCode) {
            case 1:
                SharedPreferences.Editor editor = prefs.edit();
                // If the picker is cancelled and no sound name is stored, the code falls back to
                // the default sound: Def_sound is checked and saved, and the sound choice is
                // disabled.
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (prefs.getString("Sound_name", "").isEmpty()) {
                        ((CheckBoxPreference) findPreference("Def_sound")).setChecked(true);
                        editor.putBoolean("Def_sound", true).apply();
                        soundNamePref.setEnabled(false);
                    }
                } else {
                    // When SoundHelper returns null, Sound_name is stored as null and SoundN and
                    // the summary show the Disable text.
                    Uri uri = data.getData();
                    String sound_title = null;
                    String sound_name = this.activity.getString(R.string.Disable);
                    String[] mTemp = SoundHelper.getSoundInfo(
                            this.activity.getApplicationContext(), uri);
                    if (mTemp != null) {
                        sound_title = mTemp[0];
                        sound_name = mTemp[1];
                    }
                    editor.putString("Sound_name", sound_title)
                            .putString("SoundN", sound_name).apply();
                    soundNamePref.setSummary(sound_name);
                }
                break;

            case 5:
                // Check overlay permission result
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The result code is not used here; the actual permission state decides
                    // whether the box is checked.
                    if (!Settings.canDrawOverlays(context)) {
                        showAlertPref.setChecked(false);
                    } else {
                        showAlertPref.setChecked(true);
                    }
                }
                break;

            case 112:
                // Both outcomes need a non-null Intent, because the extra is read before
                // resultCode is checked.
                String soc = data.getStringExtra("soc");
                if (soc != null && !soc.isEmpty()) {
                    // The upper-cased network code chooses the keys. For example, ok becomes OK
                    // and uses showOK and OK_token, while vk becomes VK and uses showVK and VK_id.
                    soc = soc.toUpperCase();
                
                    String token = "_id";
                    if (soc.contentEquals("OK")) {
                        token = "_token";
                    }

                    // Handling soc auth result
                    CheckBoxPreference pref = (CheckBoxPreference) findPreference("show" + soc);
                    // A cancelled sign-in unchecks the box and resets the stored token or id to
                    // "0".
                    if (resultCode == Activity.RESULT_CANCELED) {
                        prefs
                                .edit()
                                .putBoolean("show" + soc, false)
                                .apply();

                        pref.setChecked(false);
                        prefs.edit().putString(soc + token, "0").apply();
                    } else {
                        // On success, the box is checked only if the stored token or id is
                        // something other than "0"; otherwise it is stored and shown as unchecked.
                        if (!prefs.getString(soc + token, "0").contentEquals("0")) {
                            prefs
                                    .edit()
                                    .putBoolean("show" + soc, true)
                                    .apply();

                            pref.setChecked(true);
                        } else {
                            prefs
                                    .edit()
                                    .putBoolean("show" + soc, false)
                                    .apply();

                            pref.setChecked(false);
                        }
                    }
                }

                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (AppCompatActivity) context;
        // prefs must exist before onCreatePreferences runs, because the theme is read from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onResume() {
        actionBar.setSubtitle(getPreferenceScreen().getTitle());

        // On every resume, the reminder group follows general_reminder and the widget group
        // follows widget_4x1. Both default to false, which leaves the group disabled.
        if(!prefs.getBoolean("general_reminder", false))
            setGroupEnabled(reminderGroup, false);
        else
            setGroupEnabled(reminderGroup, true);

        if(!prefs.getBoolean("widget_4x1", false))
            setGroupEnabled(widgetGroup, false);
        else
            setGroupEnabled(widgetGroup, true);

        super.onResume();
    }

    @Override
    public void onNavigateToScreen(PreferenceScreen ps) {
        // Stores the nested screen's key and shows its title in place of the root screen's.
        screenKey = ps.getKey();
        actionBar.setSubtitle(ps.getTitle());
        super.onNavigateToScreen(ps);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Dark is used when no theme is stored.
        currentTheme = prefs.getString("theme", "Dark");

        // Apply theme to activity
        if (currentTheme.contentEquals("Light")) {
            // Any value other than Light, including the Dark default, selects the dark style.
            activity.setTheme(R.style.AppCompatLight);
        } else {
            activity.setTheme(R.style.AppCompatDark);
        }

        this.rootKey = rootKey;
        // A non-null rootKey loads only that nested screen from the XML.
        setPreferencesFromResource(R.xml.preference, rootKey);
        setHasOptionsMenu(true);
        preferenceScreen = this.getPreferenceScreen();
        screenKey = preferenceScreen.getKey();

        // Date format preference item
        ListPreference sdfPref = (ListPreference) findPreference("SdfApp");
        // Reminder time preference item
        remBeforeDayPref = (ListPreference) findPreference("rem_before_day");
        Preference remTimePref = findPreference("rem_time");

        // Get show over screen preference
        showAlertPref = (CheckBoxPreference) findPreference("show_alert");

        // Get sound preference
        CheckBoxPreference prefSound = (CheckBoxPreference) findPreference("Def_sound");

        // Get Theme
        ListPreference themePref = (ListPreference) findPreference("theme");
        soundNamePref = findPreference("Sound_name");

        // Get messengers options
        mmShowPref = (CheckBoxPreference) findPreference("showMM");
        vkShowPref = (CheckBoxPreference) findPreference("showVK");
        okShowPref = (CheckBoxPreference) findPreference("showOK");
        fbShowPref = (CheckBoxPreference) findPreference("showFB");

        // Get In-app billing options
        Preference billingOpt = findPreference("billing");

        // Get reminder settings
        reminderGroup = (PreferenceGroup) findPreference("def_reminder");
        widgetGroup = (PreferenceGroup) findPreference("set_w");

        // Initial set values
        if (!prefSound.isChecked())
            soundNamePref.setEnabled(true);
        // The summary falls back to the Disable text when SoundN was never stored.
        soundNamePref.setSummary(prefs.getString("SoundN", getString(R.string.Disable)));

        // No theme saved yet: take VK state from sync setting
        if (prefs.getString("theme", null) == null) {
            // This runs only while no theme is stored: the VK box copies sync_vk, and def_rem_sw
            // is written as false.
            vkShowPref.setChecked(prefs.getBoolean("sync_vk", false));
            prefs.edit().putBoolean("def_rem_sw", false).commit();
        }

        // Set listeners
        vkShowPref.setOnPreferenceClickListener(new VkToggleListener(this));
        mmShowPref.setOnPreferenceClickListener(new MmToggleListener(this));
        okShowPref.setOnPreferenceClickListener(new OkToggleListener(this));
        billingOpt.setOnPreferenceClickListener(new BillingClickListener(this));
        fbShowPref.setOnPreferenceClickListener(new FbToggleListener(this));
        soundNamePref.setOnPreferenceClickListener(new SoundPickListener(this));

        // Create calendar instance to generate date format preview
        calendar = Calendar.getInstance(Locale.getDefault());

        // Prepare date formats
        dateFormats[1] = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        dateFormats[0] = (SimpleDateFormat) DateFormat.getDateInstance();
        dateFormats[2] = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        dateFormats[3] = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        final SettingsChangeListener changeListener = new SettingsChangeListener(this);

        // Sets reminder days before as label for preference
        String before_day;
        // With no stored day offset, the first entry value is chosen, shown and saved. Otherwise
        // the stored value is found by binary search, which needs the entry values to be sorted
        // and to contain it.
        if (prefs.getString("rem_before_day", "").contentEquals("")) {
            before_day = (String) remBeforeDayPref.getEntryValues()[0];
            remBeforeDayPref.setSummary(remBeforeDayPref.getEntries()[0]);
            prefs.edit().putString("rem_before_day", before_day).apply();
        } else {
            before_day = prefs.getString("rem_before_day", "0");
            int index = Arrays.binarySearch(remBeforeDayPref.getEntryValues(), before_day);
            remBeforeDayPref.setSummary(remBeforeDayPref.getEntries()[index]);
        }
        remBeforeDayPref.setOnPreferenceChangeListener(changeListener);

        // Get Set time
        int hour = prefs.getInt("rem_time", -1);

        // An unset rem_time (-1) is previewed as hour 12, the same default the picker uses.
        Calendar cal = Calendar.getInstance();
        if (hour != -1)
            cal.set(Calendar.HOUR_OF_DAY, hour);
        else
            cal.set(Calendar.HOUR_OF_DAY, 12);
        // hh a is a 12-hour pattern with an AM/PM marker, so stored 9 shows as 09 AM and the
        // default 12 shows as 12 PM.
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh a");
        remTimePref.setSummary(sdf1.format(cal.getTime()));
        remTimePref.setOnPreferenceClickListener(new TimePreferenceClickListener(this));

        themePref.setOnPreferenceChangeListener(changeListener);

        // A null value is set to Dark so that findIndexOfValue has a value to look up in the theme
        // entries.
        if (themePref.getValue() == null)
            themePref.setValue("Dark");
        int index = themePref.findIndexOfValue(themePref.getValue());
        themePref.setSummary(themePref.getEntries()[index]);

        prefSound.setOnPreferenceChangeListener(changeListener);

        try {
            // Reads the system date format. An empty pattern or any exception leaves slot 4 null
            // and the entry values unchanged.
            dateFormats[4] = new SimpleDateFormat(Settings.System.getString(
                    activity.getContentResolver(), Settings.System.DATE_FORMAT));
            if (!dateFormats[4].toPattern().contentEquals("")) {
                CharSequence[] oldArray = sdfPref.getEntryValues();
                // The system pattern is put first; for example, [dd-MM-yyyy, MM-dd-yyyy] becomes
                // [system, dd-MM-yyyy, MM-dd-yyyy], so the system pattern has index 0.
                CharSequence[] sdfFirstArray = new CharSequence[oldArray.length + 1];
                // Add system sdf as first choice
                int newSize = oldArray.length;
                for (int i = 0; i < newSize; i++)
                    sdfFirstArray[i + 1] = oldArray[i];
                sdfFirstArray[0] = dateFormats[4].toPattern();

                sdfPref.setEntryValues(sdfFirstArray);
            } else {
                dateFormats[4] = null;
            }
        } catch (Exception e) {
            dateFormats[4] = null;
        }

        // Gather values for SDF preference
        CharSequence[] oldPatterns = sdfPref.getEntryValues();
        // Each label is the current calendar time formatted with the value at the same index, so
        // labels line up with the possibly extended value list.
        CharSequence[] sdfPrefLabels = new CharSequence[oldPatterns.length];

        // Generate example label for each SDF option
        int currentIndex = 0;
        for (CharSequence pattern : oldPatterns) {
            SimpleDateFormat sdf = new SimpleDateFormat((String) pattern);
            sdfPrefLabels[currentIndex] = sdf.format(calendar.getTime());
            currentIndex++;
        }

        // Select current sdf
        if (sdfPref.getValue() == null || sdfPref.getValue().contentEquals(""))
            sdfPref.setValueIndex(0);

        // Generate sample format for and for system default if needed
        SimpleDateFormat sdf = new SimpleDateFormat(sdfPref.getValue(), Locale.getDefault());
        // The preview uses the value left after the fallback just above. That fallback picks index
        // 0, which is the system pattern when one was added, for a missing or empty value.
        sdfPref.setSummary(sdf.format(calendar.getTime()));

        // Only when the chosen pattern equals the system pattern do both the summary and the first
        // label get the Default suffix.
        if ((dateFormats[4] != null && sdfPref.getValue().contentEquals(dateFormats[4].toPattern()))) {
            sdfPref.setSummary(sdfPref.getSummary() + " (" + getString(R.string.str_Default) + ")");
            sdfPrefLabels[0] = sdfPrefLabels[0] + " (" + getString(R.string.str_Default) + ")";
        }

        // Entries are set only after the loop and the suffix step, so the shown labels include the
        // Default mark.
        sdfPref.setEntries(sdfPrefLabels);
        sdfPref.setOnPreferenceChangeListener(changeListener);

        // Uncheck pref if no overlay permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, a stored checked state is cleared when overlay permission is
            // missing.
            if (showAlertPref.isChecked()) {
                if (!Settings.canDrawOverlays(context)) {
                    showAlertPref.setChecked(false);
                }
            }
        }

        showAlertPref.setOnPreferenceChangeListener(changeListener);
        findPreference("general_reminder").setOnPreferenceChangeListener(changeListener);
    }

    void setGroupEnabled(PreferenceGroup group, boolean enabled) {
        // Each direct child is set on its own as well as the group itself, so every item in the
        // group shows the new state.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            group.getPreference(i).setEnabled(enabled);
        }

        group.setEnabled(enabled);
    }
}
