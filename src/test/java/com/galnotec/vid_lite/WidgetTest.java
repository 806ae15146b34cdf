/*
 * Drives the MyWidgetB provider under Robolectric. Widgets are created through
 * ShadowAppWidgetManager with the widget_progress layout and given launcher sizes as options. They
 * are then updated by explicit broadcasts and checked through the views the shadow holds for each
 * id. Events and preferences such as widget_4x1 are set before a widget is added. Other tests
 * cover the reminder alarms set when ContactManager starts, the WidgetSet settings screen, and the
 * rebuild after a change to the phone contacts.
 */
package com.galnotec.vid_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Gives the new widget a minimum width of 300 and a maximum height of 100, and returns its id
     * for shown and the arrow intents.
     */
    private static int addWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        int id = widgets.createWidget(MyWidgetB.class, R.layout.widget_progress);
        // The size a launcher gives the widget.
        android.os.Bundle size = new android.os.Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 100);
        AppWidgetManager.getInstance(AppHost.app()).updateAppWidgetOptions(id, size);
        return id;
    }

    /**
     * The view ShadowAppWidgetManager holds for that widget id, which text reads from.
     */
    private static View shown(int id) {
        return shadowOf(AppWidgetManager.getInstance(AppHost.app())).getViewFor(id);
    }

    private static String text(int widget, int view) {
        return ((TextView) shown(widget).findViewById(view)).getText().toString();
    }

    /**
     * An explicit intent, so only MyWidgetB gets the action; settle follows.
     */
    private static void update(String action) {
        AppHost.app().sendBroadcast(new Intent(AppHost.app(), MyWidgetB.class).setAction(action));
        AppHost.settle();
    }

    @Test
    public void anUpdateDrawsTheNearestEvent() {
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", ContactManagerTest.inDays(4, 30), 3, "Birthday");
        AppHost.person("ContactsVID", "LOOKUP2", "Bob", "Moor", ContactManagerTest.inDays(9, 30), 3, "Birthday");
        // A launcher that gives no height, for the first widget.
        int plain = shadowOf(AppWidgetManager.getInstance(AppHost.app())).createWidget(MyWidgetB.class, R.layout.widget_progress);
        // Only the width is set for this widget, so drawing must cope without a height option and
        // still show the nearest event.
        android.os.Bundle width = new android.os.Bundle();
        width.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
        AppWidgetManager.getInstance(AppHost.app()).updateAppWidgetOptions(plain, width);
        int widget = addWidget();
        update(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        assertTrue(text(widget, R.id.wFirstName).contains("Ann"));
        // Ann's birthday is seeded four days ahead and Bob's nine, so the nearer one is drawn with
        // 4 as its day count.
        assertEquals("4", text(widget, R.id.wbefore_N));
        assertTrue(text(plain, R.id.wFirstName).contains("Ann"));
    }

    @Test
    public void theDownArrowShowsTheNextEvent() throws Exception {
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", ContactManagerTest.inDays(4, 30), 3, "Birthday");
        AppHost.person("ContactsVID", "LOOKUP2", "Bob", "Moor", ContactManagerTest.inDays(5, 30), 3, "Birthday");
        // One event at a time, with arrows.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("widget_4x1", true).commit();
        int widget = addWidget();
        update(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // What the launcher sends when the down arrow is tapped.
        PendingIntent.getBroadcast(AppHost.app(), widget, new Intent(AppHost.app(), MyWidgetB.class)
                .setAction("com.galnotec.appwidget.arrow.down"), PendingIntent.FLAG_NO_CREATE).send();
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating an intent. So the send
        // before this line works only if the widget registered its down arrow with the widget id
        // as request code and this action. Bob, one day after Ann, is then drawn.
        AppHost.settle();
        assertTrue(text(widget, R.id.wFirstName).contains("Bob"));
    }

    @Test
    public void defaultRemindersDueTodayAreHandedToChangeContactsEachWithItsOwnAlarm() throws Exception {
        // Default reminders are handed over when due before 23:55 today: near midnight, wait for the new day.
        java.util.Calendar late = java.util.Calendar.getInstance();
        late.set(java.util.Calendar.HOUR_OF_DAY, 23);
        late.set(java.util.Calendar.MINUTE, 52);
        // late is today at 23:52 with the current seconds. Once that time has passed, the sleep
        // lasts 8 minutes minus the time since then, ending just after midnight. At 23:55:00, wait
        // is 3 minutes and the sleep is 5.
        long wait = System.currentTimeMillis() - late.getTimeInMillis();
        if (wait > 0) Thread.sleep(8 * 60000 - wait);
        java.util.Calendar due = java.util.Calendar.getInstance();
        // Reminders are set two minutes from now. Both birthdays are one day away and
        // rem_before_day is 1, so both reminders fall today at due's hour and minute.
        due.add(java.util.Calendar.MINUTE, 2);
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("def_rem_sw", true)
                .putString("rem_before_day", "1").putInt("rem_time", due.get(java.util.Calendar.HOUR_OF_DAY))
                .putInt("rem_time_min", due.get(java.util.Calendar.MINUTE)).commit();
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", ContactManagerTest.inDays(1, 30), 3, "Birthday");
        AppHost.person("ContactsVID", "LOOKUP2", "Bob", "Moor", ContactManagerTest.inDays(1, 20), 3, "Birthday");
        ContactManagerTest.start();

        // The stored reminder time holds only hour and minute, so the expected trigger has zero
        // seconds and milliseconds.
        due.set(java.util.Calendar.SECOND, 0);
        due.set(java.util.Calendar.MILLISECOND, 0);
        int set = 0;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(AppHost.app().getSystemService(android.app.AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == due.getTimeInMillis()) set++;
        }
        // Two alarms must be set at the same moment, one per person; a single shared alarm would
        // give 1.
        assertEquals(2, set);
    }

    @Test
    public void refreshRightAfterARebuildShowsTheNewEvent() throws Exception {
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", ContactManagerTest.inDays(4, 30), 3, "Birthday");
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("widget_4x1", true).commit();
        int widget = addWidget();
        update(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Bob is added only after this rebuild, so the refresh below must read the stores again to
        // show him.
        update("contentChanged");
        AppHost.person("ContactsVID", "LOOKUP2", "Bob", "Moor", ContactManagerTest.inDays(1, 30), 3, "Birthday");
        // What the launcher sends when the refresh button is tapped.
        PendingIntent.getBroadcast(AppHost.app(), widget, new Intent(AppHost.app(), MyWidgetB.class)
                .setAction("appwidget.action.APPWIDGET"), PendingIntent.FLAG_NO_CREATE).send();
        // As with the arrow, the send before this line needs the refresh intent already registered
        // under the widget id. Bob, one day away, then comes before Ann.
        AppHost.settle();
        assertTrue(text(widget, R.id.wFirstName).contains("Bob"));
    }

    @Test
    public void aHiddenNetworksFriendIsNotShownAfterARebuild() {
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", ContactManagerTest.inDays(4, 30), 3, "Birthday");
        AppHost.person("FriendsVK", "VK1", "Vera", "Orlova", ContactManagerTest.inDays(1, 30), 3, "Birthday");
        int widget = addWidget();
        update(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update("contentChanged");
        // The VK friend is nearer, one day against four. But showVK is not set here, so the
        // rebuilt widget still shows Ann.
        assertTrue(text(widget, R.id.wFirstName).contains("Ann"));
    }

    @Test
    public void widgetSettingsAreStoredAndRedrawn() {
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", ContactManagerTest.inDays(4, 30), 3, "Birthday");
        ContactManagerTest.start();
        WidgetSet settings = Robolectric.buildActivity(WidgetSet.class).setup().get();
        // The user keeps the wallpaper to themselves: the preview is drawn without it.
        settings.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        AppHost.settle();
        ((SeekBar) settings.findViewById(R.id.set_alfaBgW)).setProgress(40);
        ((SeekBar) settings.findViewById(R.id.set_textColorW)).setProgress(70);
        ((CheckBox) settings.findViewById(R.id.showAgeCB)).setChecked(false);
        ((CheckBox) settings.findViewById(R.id.showReminderCB)).setChecked(false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // The defaults given to getInt and getBoolean differ from the expected values, so only
        // stored settings can pass. The text colour bar stores under colTextW.
        assertEquals(40, prefs.getInt("alfaBgW", 0));
        assertEquals(70, prefs.getInt("colTextW", 0));
        assertEquals(false, prefs.getBoolean("showAge", true));
        assertEquals(false, prefs.getBoolean("showReminder", true));
        // Unticking age and reminder hides their preview views as INVISIBLE.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.wage_annyv).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.wPicL).getVisibility());
    }

    @Test
    public void widgetSettingsOpenOnAStoredListWithoutEvents() {
        AppHost.app().getSharedPreferences("com.vdates.LIST", 0).edit().putInt("size", 1).putString("1_keys", "month,year")
                .putString("1_month", "June").commit();
        // The stored list holds one entry with only month and year keys, a header with no event.
        // The screen must still open and fill in its background value.
        WidgetSet settings = Robolectric.buildActivity(WidgetSet.class).setup().get();
        settings.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("90", ((TextView) settings.findViewById(R.id.alfaBgNom)).getText().toString());
    }

    @Test
    public void aContactsChangeRebuildsTheList() {
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", ContactManagerTest.inDays(4, 30), 3, "Birthday");
        int widget = addWidget();
        update(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Bob, one day away and nearer than Ann, is added to the phone contacts after the widget
        // shows Ann. The change notice to ContactWatcher must then rebuild the widget.
        AppHost.contacts().birthday(3, "Bob", "Stone", ContactManagerTest.inDays(1, 30));
        Robolectric.setupService(ContactWatcher.class);
        AppHost.app().getContentResolver().notifyChange(android.provider.ContactsContract.Contacts.CONTENT_URI, null);
        AppHost.settle();
        assertTrue(text(widget, R.id.wFirstName).contains("Bob"));

        // A second change within two minutes is put off until they are over.
        AppHost.app().getContentResolver().notifyChange(android.provider.ContactsContract.Contacts.CONTENT_URI, null);
        AppHost.settle();
        boolean deferred = false;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(AppHost.app().getSystemService(android.app.AlarmManager.class)).getScheduledAlarms())
            deferred |= alarm.type == android.app.AlarmManager.RTC && alarm.getTriggerAtMs() - System.currentTimeMillis() <= 120000;
        // Passes only if an RTC alarm is set no more than 120000 ms, two minutes, from now.
        assertTrue(deferred);
    }
}
