package com.galnotec.vid_lite;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the phone's address book as a small provider, the app's tables, and running the
 * main thread until the app's background work has settled.
 */
class AppHost {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main thread and the AsyncTasks a few rounds. */
    static void settle() {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** An app entry (ContactsVID) or an imported friend (FriendsVK...) with one event. */
    static void person(String table, String lookup, String first, String last, String date, int type, String label) {
        ContentValues person = new ContentValues();
        person.put("LOOKUP", lookup);
        person.put("FName", first);
        person.put("LName", last);
        new ContactsDatabaseHelper(app(), 4).getWritableDatabase().insert(table, null, person);
        event(lookup, date, type, label);
    }

    static void event(String lookup, String date, int type, String label) {
        ContentValues event = new ContentValues();
        event.put("LOOKUP", lookup);
        event.put("DATE", date);
        event.put("EV_TYPE", type);
        event.put("LABEL", label);
        event.put("REMINDER", "0");
        new EventsDbHelper(app(), 1).getWritableDatabase().insert("EventsDB", null, event);
    }

    /** The address book, with READ_CONTACTS granted. */
    static Contacts contacts() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        return Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** The address book's data rows in one table, queried as the provider's views are. */
    public static class Contacts extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table data (_id integer primary key, contact_id integer, raw_contact_id integer, lookup text,"
                    + " display_name text, mimetype text, data1 text, data2 text, data3 text, data4 text, data5 text, data6 text, data15 blob)");
            db.execSQL("create table raw_contacts (_id integer primary key, contact_id integer, account_type text, account_name text)");
            return true;
        }

        /** A contact with a birthday. */
        void birthday(long id, String given, String family, String date) {
            db.execSQL("insert into raw_contacts (_id, contact_id) values (?, ?)", new Object[]{id, id});
            db.execSQL("insert into data (contact_id, raw_contact_id, lookup, display_name, mimetype, data1, data2, data3) values (?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{id, id, "lk" + id, given + " " + family, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, given + " " + family, given, family});
            db.execSQL("insert into data (contact_id, raw_contact_id, lookup, display_name, mimetype, data1, data2) values (?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{id, id, "lk" + id, given + " " + family, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, date, 3});
        }

        private String table(Uri uri) {
            return uri.getPath().startsWith("/raw_contacts") ? "raw_contacts" : "data";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(table(uri), null, values);
            // A raw contact is its own contact; data rows know their contact through it.
            db.execSQL(table(uri).equals("data") ? "update data set contact_id = raw_contact_id where contact_id is null"
                    : "update raw_contacts set contact_id = _id where contact_id is null");
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
