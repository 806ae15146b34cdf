/*
 * Exercises the settings screen reached from ContactManager's menu. Each test opens
 * SettingsActivity from the intent the menu click records and finds SettingsFragment under
 * R.id.settings. It drives the preferences through clicks and dialogs, then reads the default
 * SharedPreferences. The cases cover the date pattern, reminder defaults and time, the theme
 * restart, a sound picked from the Sounds provider, and a VK sign-in through WebActivity.
 */
package com.galnotec.vid_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TimePicker;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The default preferences, the same store DateInfoTest writes SdfApp into for DateInfo to
     * read.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.app());

    /** The settings screen as the main menu opens it. */
    static SettingsActivity open() {
        ContactManager manager = ContactManagerTest.start();
        shadowOf(manager).clickMenuItem(R.id.menu_settings);
        Intent started = shadowOf(manager).getNextStartedActivity();
        // Built from the recorded intent, so any extras the menu adds reach the activity.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        AppHost.settle();
        return settings;
    }

    private static SettingsFragment fragment(SettingsActivity activity) {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Taps a list row and picks the entry with this value from the dialog it opens. */
    private static void tapAndPick(ListPreference list, String value) {
        list.performClick();
        AppHost.settle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // findIndexOfValue maps the stored value to its dialog row, so the test picks by value
        // rather than by visible label; a value not in the list gives -1.
        dialog.getListView().performItemClick(null, list.findIndexOfValue(value), 0);
        AppHost.settle();
    }

    @Test
    public void eachSettingStoresWhatTheAppReads() {
        SettingsActivity activity = open();
        SettingsFragment fragment = fragment(activity);

        tapAndPick(fragment.findPreference("SdfApp"), "dd-MM-yyyy");
        assertEquals("dd-MM-yyyy", prefs.getString("SdfApp", ""));
        // A new DateInfo reads the changed pattern, so 1990-03-25 is shown as 25-03-1990.
        assertEquals("25-03-1990", new DateInfo(activity).parseDate("1990-03-25"));

        // Both switches are clicked before rem_before_day is checked for being enabled.
        fragment.findPreference("general_reminder").performClick();
        fragment.findPreference("def_reminder").performClick();
        AppHost.settle();
        ListPreference before = fragment.findPreference("rem_before_day");
        assertTrue(before.isEnabled());
        tapAndPick(before, "3");
        assertEquals("3", prefs.getString("rem_before_day", ""));
        // The summary follows the chosen value.
        assertEquals("3 days before", before.getSummary().toString());

        Preference time = fragment.findPreference("rem_time");
        // The listener is called directly. The time picker is the first child of the dialog's
        // custom frame, and setHour(8) followed by the positive button stores the hour as an int.
        time.getOnPreferenceClickListener().onPreferenceClick(time);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TimePicker) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setHour(8);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(8, prefs.getInt("rem_time", 0));

        // Back is pressed before the theme pick; choosing Light must then restart SettingsActivity
        // and finish the current instance.
        activity.onBackPressed();
        tapAndPick(fragment.findPreference("theme"), "Light");
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** A sound picked from a provider that names it. */
    public static class Sounds extends ContentProvider {
        /**
         * Answers any query with one row holding the file name, which works only for a one-column
         * projection, so the sound's summary can show Chimes.ogg.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Chimes.ogg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports an audio type for every uri.
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedSoundIsWhatTheReminderPlays() {
        Robolectric.setupContentProvider(Sounds.class, "sounds");
        SettingsActivity activity = open();
        SettingsFragment fragment = fragment(activity);
        Preference sound = fragment.findPreference("Sound_name");
        sound.getOnPreferenceClickListener().onPreferenceClick(sound);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // onActivityResult is called directly with request code 1; the uri must be stored as text,
        // and the summary must show the provider's name for it.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://sounds/7")));
        assertEquals("content://sounds/7", prefs.getString("Sound_name", ""));
        assertEquals("Chimes.ogg", sound.getSummary().toString());
    }

    @Test
    public void aVkSignInStoresTheTokenAndReturnsIt() {
        SettingsActivity activity = open();
        SettingsFragment fragment = fragment(activity);
        androidx.preference.CheckBoxPreference vk = fragment.findPreference("showVK");
        // The box is checked before its listener runs, as a user's tap would leave it.
        vk.setChecked(true);
        vk.getOnPreferenceClickListener().onPreferenceClick(vk);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        WebView view = web.findViewById(R.id.webView1);
        // The page's part: the network sends the browser to its redirect with the token.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://oauth.vk.com/blank.html#access_token=abc9&expires_in=0&user_id=42");

        // The token and user id come from the part of the redirect URL after #, and are both
        // stored and returned in the result intent.
        assertEquals("42", prefs.getString("VK_id", ""));
        assertEquals("abc9", prefs.getString("VK_token", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("abc9", shadowOf(web).getResultIntent().getStringExtra("token"));
        assertEquals("42", shadowOf(web).getResultIntent().getStringExtra("user_id"));
    }
}
