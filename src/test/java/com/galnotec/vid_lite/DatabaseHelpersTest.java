/*
 * Opens the two app databases directly through ContactsDatabaseHelper and EventsDbHelper. It
 * checks that a FriendsVK row and an EventsDB row, written under the same LOOKUP key, can each be
 * read back by that key. The shared key is what links an event in one database to its friend in
 * the other.
 */
package com.galnotec.vid_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelpersTest {

    @Test
    public void aFriendAndTheirEventAreWrittenAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase contacts = new ContactsDatabaseHelper(context, 4).getWritableDatabase();
        SQLiteDatabase events = new EventsDbHelper(context, 1).getWritableDatabase();
        ContentValues friend = new ContentValues();
        friend.put("LOOKUP", "VK42");
        friend.put("FName", "Ann");
        // insert returns the new row id, or -1 on failure, so a positive result shows the
        // FriendsVK table accepted the LOOKUP and FName columns.
        assertTrue(contacts.insert("FriendsVK", null, friend) > 0);
        ContentValues event = new ContentValues();
        event.put("LOOKUP", "VK42");
        event.put("DATE", "1990-03-25");
        event.put("EV_TYPE", 3);
        // This insert's result is not checked; the query below fails instead if the row was not
        // stored.
        events.insert("EventsDB", null, event);

        Cursor c = contacts.query("FriendsVK", new String[]{"FName"}, "LOOKUP = ?", new String[]{"VK42"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Ann", c.getString(0));
        c.close();
        c = events.query("EventsDB", new String[]{"DATE", "EV_TYPE"}, "LOOKUP = ?", new String[]{"VK42"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("1990-03-25", c.getString(0));
        // EV_TYPE was put as an int and must come back as the same 3.
        assertEquals(3, c.getInt(1));
        c.close();
    }
}
