/*
 * Drives the ContactManager activity under Robolectric and checks its merged list. Rows come from
 * AppHost.contacts() and AppHost.person entries. They are ordered by nearest upcoming date under
 * month header rows, can be filtered through the search field, and grow when a "dbchange" local
 * broadcast arrives. The about dialog's mail link must report when no app can take it. The static
 * helpers inDays, start and names are also used by FacebookImportTest and SettingsTest, so
 * changing them changes those tests too.
 */
package com.galnotec.vid_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

    /**
     * Returns a yyyy-MM-dd date whose month and day fall the given number of days from today, in a
     * year moved yearsBack into the past; inDays(2, 20) is two days from now, twenty years ago.
     * Locale.US keeps the digits plain whatever the default locale is.
     */
    static String inDays(int days, int yearsBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.add(Calendar.YEAR, -yearsBack);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    static ContactManager start() {
        // setup() takes the activity through create, start and resume, so the list is built before
        // the test reads it; AppHost.settle() is called before returning so work posted during
        // startup has run.
        ContactManager manager = Robolectric.buildActivity(ContactManager.class).setup().get();
        AppHost.settle();
        return manager;
    }

    static List<String> names(List<HashMap<String, String>> rows) {
        List<String> names = new ArrayList<>();
        // A month header row is recognised by its "month" key and reduced to the word "month",
        // while every other row gives its Fname, so a list reads like [month, Ann, month, Bob].
        for (HashMap<String, String> row : rows) names.add(row.containsKey("month") ? "month" : row.get("Fname"));
        return names;
    }

    @Test
    public void showsContactsAndAppEntriesNearestFirstUnderMonthRows() {
        AppHost.contacts().birthday(7, "Bob", "Stone", inDays(40, 30));
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", inDays(2, 20), 3, "Birthday");
        ContactManager manager = start();

        List<String> names = names(manager.contactList);
        assertEquals("month", names.get(0));
        assertEquals("Ann", names.get(1));
        assertEquals("Bob", names.get(names.size() - 1));
        assertEquals("cont", manager.contactList.get(names.size() - 1).get("from"));
        // Ann is 2 days away and Bob 40. They share one header (3 rows) only when today, today+2
        // and today+40 are all in one month; otherwise Bob needs his own header (4 rows).
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) == monthIn(40) && monthIn(2) == monthIn(40) ? 3 : 4, names.size());

        android.widget.ListView list = manager.findViewById(R.id.list);
        // The last position is Bob's row, which came from the device contacts, so the started
        // intent must carry his contact id 7 and the "cont" source.
        list.performItemClick(null, names.size() - 1, 0);
        Intent opened = org.robolectric.Shadows.shadowOf(manager).getNextStartedActivity();
        assertEquals(ContactEvents.class.getName(), opened.getComponent().getClassName());
        assertEquals(7L, opened.getLongExtra("id", 0));
        assertEquals("cont", opened.getStringExtra("from"));
    }

    /**
     * Calendar's 0-based month of the day this many days from now, used only to predict how many
     * header rows the list holds.
     */
    private static int monthIn(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c.get(Calendar.MONTH);
    }

    @Test
    public void searchFiltersTheList() {
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", inDays(2, 20), 3, "Birthday");
        AppHost.person("ContactsVID", "LOOKUP2", "Carl", "Moor", inDays(3, 20), 3, "Birthday");
        ContactManager manager = start();
        // The test gives the activity a plain EditText and attaches the listener to it so it can
        // type directly; the lowercase query must still match "Carl".
        manager.searchEdit = new EditText(manager);
        manager.addSearchListener();
        manager.searchEdit.setText("carl");
        AppHost.settle();
        assertEquals(1, manager.contactAdapter.getCount());
        assertEquals("Carl", manager.contactAdapter.items.get(0).get("Fname"));
    }

    @Test
    public void anEntryAddedElsewhereReachesTheList() {
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", inDays(20, 20), 3, "Birthday");
        ContactManager manager = start();
        // An ADD on the "dbchange" local broadcast carries every field of a row as extras. Dan is
        // one day away, so he must end up right after the first header, while Ann, twenty days
        // away, stays listed.
        LocalBroadcastManager.getInstance(manager).sendBroadcast(new Intent("dbchange").putExtra("action", "ADD")
                .putExtra("lookup", "LOOKUP2").putExtra("from", "data").putExtra("id", "2").putExtra("date", inDays(1, 10))
                .putExtra("type", 3).putExtra("name", "Birthday").putExtra("Fname", "Dan").putExtra("nEvent", "1"));
        // A second one while the first is still being sorted in.
        LocalBroadcastManager.getInstance(manager).sendBroadcast(new Intent("dbchange").putExtra("action", "ADD")
                .putExtra("lookup", "LOOKUP3").putExtra("from", "data").putExtra("id", "3").putExtra("date", inDays(3, 10))
                .putExtra("type", 3).putExtra("name", "Birthday").putExtra("Fname", "Eve").putExtra("nEvent", "1"));
        // Settling only after both broadcasts checks that the second ADD, arriving mid-insert, is
        // not lost.
        AppHost.settle();
        List<String> names = names(manager.contactList);
        assertEquals("Dan", names.get(1));
        assertTrue(names.contains("Ann"));
        assertTrue(names.contains("Eve"));
    }

    @Test
    public void theSupportMailWithoutAMailAppSaysSo() {
        ContactManager manager = start();
        // With checkActivities(true), Robolectric refuses to start an intent that no installed
        // activity resolves, so the mail intent fails and the app must show the msg_Other_app
        // toast instead.
        shadowOf(AppHost.app()).checkActivities(true);
        shadowOf(manager).clickMenuItem(R.id.menu_about);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.about_email).performClick();
        assertEquals(manager.getString(R.string.msg_Other_app), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
