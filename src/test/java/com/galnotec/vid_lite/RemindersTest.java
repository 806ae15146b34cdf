/*
 * Checks reminder scheduling through ChangeContacts work. Each test builds a work intent for an
 * event five days ahead, enqueues it and runs the posted work. It then reads the AlarmManager
 * shadow for alarms whose PendingIntent carries ReminderAlarm.ACTION. The shared event Calendar
 * moves with every reminder() call, so daysBefore always measures against the latest date built.
 * Other tests fire an alarm to check the notification, the overlay and the next year's booking,
 * rearm stored EventsDB reminders on boot, and check that each notification opens its own person.
 */
package com.galnotec.vid_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Starts at now and moves five days forward on each reminder() call; tests that call
     * reminder() again step it back first so that each event stays five days out.
     */
    private final Calendar event = Calendar.getInstance();

    /**
     * As the tests use it, tag 1 sets a reminder, 0 changes it and -1 cancels it. The date keeps a
     * 1990 year with the event's month and day, so it behaves as a yearly birthday.
     */
    private Intent reminder(int tag, int beforeDays, int everyDays) {
        event.add(Calendar.DATE, 5);
        return new Intent(AppHost.app(), ChangeContacts.class).putExtra("tag", tag).putExtra("EV_ID", 12)
                .putExtra("DATE", String.format("1990-%02d-%02d", event.get(Calendar.MONTH) + 1, event.get(Calendar.DAY_OF_MONTH)))
                .putExtra("TIME", "09:30").putExtra("BEFORE_NOM", beforeDays).putExtra("BEFORE_TYPE", 1)
                .putExtra("EVERY_NOM", everyDays).putExtra("EVERY_TYPE", 1).putExtra("EV_TYPE", 3).putExtra("LABEL", "Birthday")
                .putExtra("FName", "Ann").putExtra("LName", "Lee").putExtra("lookup", "LOOKUP1").putExtra("from", "data").putExtra("union", "");
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppHost.app().getSystemService(AlarmManager.class));
    }

    /** Days before the event of each reminder alarm set, at 09:30. */
    private List<Integer> daysBefore() {
        List<Integer> days = new ArrayList<>();
        // A copy at 09:30 on the event day, matching the TIME extra the reminder carries.
        Calendar at = (Calendar) event.clone();
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Only reminder alarms are counted, and any other alarm is skipped.
            if (!ReminderAlarm.ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) continue;
            long difference = at.getTimeInMillis() - alarm.getTriggerAtMs();
            // Each alarm must fall a whole number of days before the event time; for example, one
            // 3 days early differs by 259200000 ms.
            assertEquals(0, difference % 86400000L);
            days.add((int) (difference / 86400000L));
        }
        // Sorting makes the result independent of the order in which alarms were registered.
        days.sort(null);
        return days;
    }

    @Test
    public void aReminderIsSetBeforeTheEventAndRepeatedUntilIt() {
        ChangeContacts.enqueueChangeWork(AppHost.app(), reminder(1, 3, 1));
        AppHost.settle();
        // Three days before, repeated every day, gives alarms at 3, 2, 1 and 0 days before.
        assertEquals(List.of(0, 1, 2, 3), daysBefore());
    }

    @Test
    public void changingReplacesTheAlarmsAndCancellingRemovesThem() {
        ChangeContacts.enqueueChangeWork(AppHost.app(), reminder(1, 3, 1));
        AppHost.settle();
        // Steps back so that the next reminder() call lands on the same event day.
        event.add(Calendar.DATE, -5);
        ChangeContacts.enqueueChangeWork(AppHost.app(), reminder(0, 2, 0));
        AppHost.settle();
        // A change to two days before with no repeat leaves one alarm, so the earlier four were
        // replaced rather than added to.
        assertEquals(List.of(2), daysBefore());
        event.add(Calendar.DATE, -5);
        ChangeContacts.enqueueChangeWork(AppHost.app(), reminder(-1, 2, 0));
        AppHost.settle();
        // tag -1 must leave no reminder alarm at all.
        assertEquals(List.of(), daysBefore());
    }

    @Test
    public void aFiredAlarmNotifiesShowsTheOverlayAndBooksNextYear() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("show_alert", true)
                .putBoolean("PlaySound", true).commit();
        // The show_alert preference and the overlay permission are both set, so the fired reminder
        // can add the view read from the window manager below.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // The default tone, as the host's media player knows it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(AppHost.app(),
                android.net.Uri.parse("android.resource://com.galnotec.vid_lite/2131689472")), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // One day before and no repeat, so the single alarm is the one fired next.
        ChangeContacts.enqueueChangeWork(AppHost.app(), reminder(1, 1, 0));
        AppHost.settle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Sending the alarm's own PendingIntent delivers what the alarm would deliver when it goes
        // off.
        alarm.operation.send();
        AppHost.settle();

        NotificationManager notifications = AppHost.app().getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Ann Lee - ", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Birthday - "));
        android.view.WindowManager windows = AppHost.app().getSystemService(android.view.WindowManager.class);
        List<android.view.View> overlays = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews();
        assertEquals("Ann", ((android.widget.TextView) overlays.get(overlays.size() - 1).findViewById(R.id.contFN)).getText().toString());
        long nextYear = alarms().getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        // After firing, the next alarm must be more than 360 days away, meaning the reminder was
        // booked for next year's event rather than repeated now.
        assertTrue(nextYear > 360L * 86400000L);
    }

    @Test
    public void bootRearmsTheStoredReminders() {
        // reminder() is not used here, so the five days are added directly.
        event.add(Calendar.DATE, 5);
        String date = String.format("1990-%02d-%02d", event.get(Calendar.MONTH) + 1, event.get(Calendar.DAY_OF_MONTH));
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", date, 3, "Birthday");
        AppHost.person("ContactsVID", "LOOKUP2", "Bob", "Moor", date, 3, "Birthday");
        // A friend whose row is gone.
        AppHost.event("VK9", date, 3, "Birthday");
        // Every EventsDB row gets a reminder at 09:30 one day before; LOOKUP2's row is then moved
        // to two days before.
        ContentValues values = new ContentValues();
        values.put("REMINDER", "1");
        values.put("TIME", "09:30");
        values.put("BEFORE_NOM", 1);
        values.put("BEFORE_TYPE", 1);
        new EventsDbHelper(AppHost.app(), 1).getWritableDatabase().update("EventsDB", values, null, null);
        values.put("BEFORE_NOM", 2);
        new EventsDbHelper(AppHost.app(), 1).getWritableDatabase().update("EventsDB", values, "LOOKUP = 'LOOKUP2'", null);

        // The boot broadcast is addressed to ReminderAlarm explicitly.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(AppHost.app(), ReminderAlarm.class));
        AppHost.settle();
        // Three alarms at 1, 1 and 2 days mean that the VK9 event, whose friend row is gone, is
        // still armed one day before.
        assertEquals(List.of(1, 1, 2), daysBefore());
    }

    @Test
    public void eachNotificationOpensItsOwnPerson() throws Exception {
        ChangeContacts.enqueueChangeWork(AppHost.app(), reminder(1, 1, 0));
        // A second reminder for a different event id, name and lookup; its event is five days
        // later still, but both alarms are fired at once below.
        ChangeContacts.enqueueChangeWork(AppHost.app(), reminder(1, 1, 0).putExtra("EV_ID", 13).putExtra("FName", "Bob").putExtra("lookup", "LOOKUP2"));
        AppHost.settle();
        // Every scheduled alarm is fired, whatever its trigger time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) alarm.operation.send();
        AppHost.settle();

        NotificationManager notifications = AppHost.app().getSystemService(NotificationManager.class);
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            Intent[] opens = shadowOf(shown.contentIntent).getSavedIntents();
            // The last of the notification's saved intents is the one that must carry the lookUp
            // extra, spelled with a capital U.
            String lookUp = opens[opens.length - 1].getStringExtra("lookUp");
            assertEquals(shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("Ann") ? "LOOKUP1" : "LOOKUP2", lookUp);
        }
        // Two notifications show that the second did not replace the first.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }
}
