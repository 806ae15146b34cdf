/*
 * Robolectric tests of ContactEvents, the per-person screen with tabs for events, contact details
 * and signs. They also cover reminders, the more_events limit, tinted icons from IconFactory and a
 * VK wall post. open builds the screen for a list name and lookup key and settles it, latest
 * returns the top dialog, annWithPhone seeds one app entry with a phone number, and reminderPage
 * walks to the first event's reminder page. Tests then read the screen's containers, EventsDB or
 * the shadow AlarmManager. The wall-post test points the app's VK API base at a local HttpServer
 * and inspects the request body.
 */
package com.galnotec.vid_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ContactEventsTest {

    static ContactEvents open(String from, String lookUp) {
        // "from" names the source list, "lookUp" the row key, and "union" is passed empty.
        Intent intent = new Intent(AppHost.app(), ContactEvents.class).putExtra("from", from).putExtra("lookUp", lookUp).putExtra("union", "");
        ContactEvents events = Robolectric.buildActivity(ContactEvents.class, intent).setup().get();
        AppHost.settle();
        return events;
    }

    static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void annWithPhone() {
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", "1990-03-25", 3, "Birthday");
        ContentValues phone = new ContentValues();
        phone.put("TELNOMBER", "555123");
        // A null where clause updates every row; only the seeded entry exists at that point.
        new ContactsDatabaseHelper(AppHost.app(), 4).getWritableDatabase().update("ContactsVID", phone, null, null);
    }

    private static String text(android.view.ViewGroup container, int row, int id) {
        // Reads the text of the view with the given id inside one child row of a container.
        return ((TextView) container.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowEventsDetailsAndSigns() {
        annWithPhone();
        ContactEvents events = open("data", "LOOKUP1");
        assertEquals("Ann", events.nameBig.getText().toString());
        assertEquals(1, events.eventsContainer.getChildCount());
        assertEquals("Birthday", text(events.eventsContainer, 0, R.id.ev_label));
        events.tabHost.setCurrentTab(1);
        assertEquals("555123", text(events.communityContainer, 0, R.id.ev_value));
        events.tabHost.setCurrentTab(2);
        // Tab 2 lists signs: the first row's label is the zod_oven string and the second the horse
        // string.
        assertEquals(events.getString(R.string.zod_oven), text(events.astroContainer, 0, R.id.ev_label));
        assertEquals(events.getString(R.string.horse), text(events.astroContainer, 1, R.id.ev_label));
    }

    @Test
    public void aSecondEventNeedsMoreEvents() {
        annWithPhone();
        ContactEvents events = open("data", "LOOKUP1");
        events.findViewById(R.id.addEvent).performClick();
        // Without the more_events purchase, a second event is refused with a dialog whose message
        // starts with msg_2event.
        assertTrue(((TextView) latest().findViewById(android.R.id.message)).getText().toString().startsWith(events.getString(R.string.msg_2event)));

        // Setting the preference is enough for the next click to open the add dialog.
        PreferenceManager.getDefaultSharedPreferences(events).edit().putBoolean("more_events", true).commit();
        events.findViewById(R.id.addEvent).performClick();
        AlertDialog dialog = latest();
        // findDialogViews returns the root, then its first three children: the date field at 1 and
        // the type spinner at 2.
        Object[] views = findDialogViews(dialog);
        ((TextView) views[1]).setTag("2001-06-01");
        ((Spinner) views[2]).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(2, events.eventsContainer.getChildCount());
        Cursor c = new EventsDbHelper(events, 1).getReadableDatabase().query("EventsDB", new String[]{"EV_TYPE"}, "DATE = ?", new String[]{"2001-06-01"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }

    private static Object[] findDialogViews(AlertDialog dialog) {
        android.widget.LinearLayout root = (android.widget.LinearLayout) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // Index 0 holds the root itself, so indexes 1 to 3 match child positions 0 to 2.
        return new Object[]{root, root.getChildAt(0), root.getChildAt(1), root.getChildAt(2)};
    }

    /** Ann's first event's reminder page, with the reminder switched on. */
    private static ContactEvents reminderPage() {
        ContactEvents events = open("data", "LOOKUP1");
        // Tapping an event opens a list dialog, and its item 2 leads to the reminder page.
        events.eventsContainer.getChildAt(0).performClick();
        android.widget.ListView items = latest().getListView();
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        events.reminderToggle.setChecked(true);
        return events;
    }

    @Test
    public void savingAReminderStoresItAndSetsTheAlarm() {
        Calendar in5 = Calendar.getInstance();
        in5.add(Calendar.DATE, 5);
        // The event's month and day fall five days ahead, and the year is past, so the alarm
        // follows this year's date.
        String date = String.format("1990-%02d-%02d", in5.get(Calendar.MONTH) + 1, in5.get(Calendar.DAY_OF_MONTH));
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", date, 3, "Birthday");
        ContactEvents events = reminderPage();
        events.timeView.setText("10:00");
        events.beforeNomEdit.setText("2");
        // The count 2 with before-type position 1 means two days ahead of the event, as the
        // expected alarm shows.
        events.beforeTypeSpinner.setSelection(1);
        events.findViewById(R.id.reminderSave).performClick();
        AppHost.settle();

        Cursor c = new EventsDbHelper(events, 1).getReadableDatabase().query("EventsDB", new String[]{"REMINDER", "TIME", "BEFORE_NOM"}, "LOOKUP = ?", new String[]{"LOOKUP1"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("1", c.getString(0));
        assertEquals("10:00", c.getString(1));
        assertEquals(2, c.getInt(2));
        c.close();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) events.getSystemService(AlarmManager.class));
        // The expected trigger is five days ahead minus the two-day lead, at exactly 10:00:00.000.
        // If today is the 10th, for example, the event falls on the 15th and the alarm on the 13th
        // at 10:00.
        Calendar expected = (Calendar) in5.clone();
        expected.add(Calendar.DATE, -2);
        expected.set(Calendar.HOUR_OF_DAY, 10);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        boolean found = false;
        // Any scheduled alarm at that exact millisecond passes.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) found |= alarm.getTriggerAtMs() == expected.getTimeInMillis();
        assertTrue(found);
    }

    @Test
    public void anEmptyReminderCountNeitherCrashesNorSaves() {
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", "1990-03-25", 3, "Birthday");
        ContactEvents events = reminderPage();
        events.everyNomEdit.setText("");
        events.everyTypeSpinner.getOnItemSelectedListener().onItemSelected(events.everyTypeSpinner, null, events.beforeTypeSpinner.getSelectedItemPosition(), 0);
        events.findViewById(R.id.reminderSave).performClick();
        Cursor c = new EventsDbHelper(events, 1).getReadableDatabase().query("EventsDB", new String[]{"REMINDER"}, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        // The empty count leaves REMINDER at "0", so nothing was saved.
        assertEquals("0", c.getString(0));
        c.close();
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void aSignsTintedIconIsWholeOnAHighDensityScreen() {
        android.graphics.Bitmap icon = new IconFactory(AppHost.app()).createColoredIcon(R.drawable.rat, false, String.valueOf(R.color.fire)).getBitmap();
        // 72 px tall from y 10: its lower half is drawn too.
        assertTrue(android.graphics.Color.alpha(icon.getPixel(36, 70)) > 0);
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void iconsAreBuiltOnALowDensityScreen() {
        // On ldpi the icon built for "vid" still has a positive height.
        assertTrue(new IconFactory(AppHost.app()).createIconFor("vid", false).getBitmap().getHeight() > 0);
    }

    @Test
    public void aVkWallPostSendsTheTextWithTheToken() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        // Port 0 lets the system pick a free port, read back through getAddress for the preference
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/method/wall.post", exchange -> {
            // The form body is URL-decoded so the assertion can match plain text.
            body.set(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8"));
            byte[] answer = "{\"response\":{\"post_id\":7}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putString("VK_token", "tok9")
                    .putString("vk_api", "http://127.0.0.1:" + server.getAddress().getPort() + "/method/").commit();
            AppHost.person("FriendsVK", "VK42", "Ann", "Lee", "1990-03-25", 3, "Birthday");
            // "soc_vk" makes the screen read FriendsVK, where VK42 was seeded.
            ContactEvents events = open("soc_vk", "VK42");
            events.tabHost.setCurrentTab(1);
            // The first row on the community tab opens the wall-post dialog.
            events.communityContainer.getChildAt(0).performClick();
            AlertDialog dialog = latest();
            ((EditText) dialog.findViewById(R.id.wallpost)).setText("Happy birthday");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The loop polls up to 50 times at 50 ms, 2.5 s in all, settling each time until the
            // handler has stored a body.
            for (int i = 0; i < 50 && body.get() == null; i++) { Thread.sleep(50); AppHost.settle(); }
            // owner_id 42 is the number in the lookup VK42, and the token comes from VK_token.
            assertTrue(body.get(), body.get().contains("owner_id=42") && body.get().contains("message=Happy birthday")
                    && body.get().contains("access_token=tok9"));
        } finally {
            // finally stops the server even when the assertion fails, freeing the port.
            server.stop(0);
        }
    }
}
