package com.galnotec.vid_lite;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

    @Test
    public void showsAppEntriesNearestFirstUnderMonthRows() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase contacts = new ContactsDatabaseHelper(context, 4).getWritableDatabase();
        SQLiteDatabase events = new EventsDbHelper(context, 1).getWritableDatabase();
        ContentValues person = new ContentValues();
        person.put("LOOKUP", "LOOKUP1");
        person.put("FName", "Ann");
        contacts.insert("ContactsVID", null, person);
        ContentValues event = new ContentValues();
        event.put("LOOKUP", "LOOKUP1");
        event.put("DATE", "1990-03-25");
        event.put("EV_TYPE", 3);
        event.put("LABEL", "Birthday");
        event.put("REMINDER", "0");
        events.insert("EventsDB", null, event);

        ActivityController<ContactManager> controller = Robolectric.buildActivity(ContactManager.class).setup();
        ContactManager manager = controller.get();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        for (HashMap<String, String> row : manager.contactList) System.out.println(row);
        System.out.println("size=" + context.getSharedPreferences("com.vdates.LIST", 0).getAll());
        assertEquals(2, manager.contactList.size());
    }
}
