/*
 * For every event row flagged REMINDER = '1' in EventsDB, works out a display name and a source,
 * copies the event's columns into an intent and queues it to ChangeContacts. The name comes from a
 * friends table chosen by the lookup's first two letters; otherwise it comes from the device
 * contact store, together with prefix, suffix, nickname and a union string listing which friend
 * tables also hold the lookup. onCreate opens the events database that onHandleWork reads and
 * onDestroy closes. After the loop, a widget update broadcast is scheduled for the next midnight.
 */
package com.galnotec.vid_lite;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.util.Calendar;

public class AlarmBoot extends JobIntentService {
    /**
     * Queues the intent under job id 1001; JobIntentService expects the same id for every enqueue
     * of this class.
     */
    static void enqueueAlarmWork(Context c, Intent intent) {
        enqueueWork(c, AlarmBoot.class, 1001, intent);
    }

    /**
     * Both fields are set in onCreate and read in onHandleWork; eventsDb stays open until
     * onDestroy.
     */
    private Context appContext;
    private SQLiteDatabase eventsDb;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        EventsDbHelper eventsDbHelper = new EventsDbHelper(appContext, 1);
        eventsDb = eventsDbHelper.getReadableDatabase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventsDb.close();
        stopSelf();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // One Intent object serves every event; each extra key is written again on every pass, so
        // no value from the previous event is left in its extras.
        Intent i = new Intent(this, ChangeContacts.class);
        Cursor cursor_last_check_event = eventsDb.query("EventsDB", new String[]{"EV_ID", "LOOKUP", "DATE",
                "TIME", "BEFORE_NOM", "BEFORE_TYPE", "EVERY_NOM", "EVERY_TYPE",
                "EV_TYPE", "LABEL"}, "REMINDER = '1'", null, null, null, null, null);
        // Version 4 of the contacts database; it holds the Friends tables, ContactsVID and the
        // tables probed for union.
        ContactsDatabaseHelper databaseHelper = new ContactsDatabaseHelper(appContext, 4);
        SQLiteDatabase dataDatabase = databaseHelper.getReadableDatabase();
        if (cursor_last_check_event.moveToFirst()) {
            do {
                // Per-event defaults: empty strings, so a failed lookup still produces an intent
                // with blank names.
                String from = "";
                Cursor cursor = null;
                String table = null;
                String union = "";
                String nick = "";
                String namePrefix = "";
                String nameSuffix = "";
                // the lookup prefix selects the social network table
                if (cursor_last_check_event.getString(1).length() >= 2) {
                    switch (cursor_last_check_event.getString(1).substring(0, 2)) {
                        case "VK": {
                            table = "FriendsVK";
                            from = "soc_vk";
                        }
                        break;
                        case "OK": {
                            table = "FriendsOK";
                            from = "soc_ok";
                        }
                        break;
                        case "FB": {
                            table = "FriendsFB";
                            from = "soc_fb";
                        }
                        break;
                        case "MM": {
                            table = "FriendsMM";
                            from = "soc_mm";
                        }
                        break;
                        // Example: "VK123" picks FriendsVK with from "soc_vk"; "LO…" uses
                        // ContactsVID in the same database with from "data".
                        case "LO": {
                            table = "ContactsVID";
                            from = "data";
                        }
                        break;
                    }
                }
                if (table != null) {
                    // Columns 0 to 2 here line up with the given, middle and family columns of the
                    // structured-name query, so the shared reading code below handles both
                    // cursors.
                    cursor = dataDatabase.query(table, new String[] {"FName", "MName", "LName", "NICK"},
                            "LOOKUP = ?", new String[]{cursor_last_check_event.getString(1)}, null, null, null);
                    // A friend no longer in the table leaves the names empty.
                    nick = cursor.moveToFirst() ? cursor.getString(3) : null;
                    if (nick == null) nick = "";
                    i.putExtra("from", from);
                } else {
                    // A device contact, also when it can't be read.
                    i.putExtra("from", "cont");
                    // Before Android M the permission is granted at install; without it, the names
                    // stay empty and "from" stays "cont".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || appContext
                            .checkSelfPermission(Manifest.permission.READ_CONTACTS) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Uri nameUri = ContactsContract.Data.CONTENT_URI;
                        String[] nameProjection = new String[]{ContactsContract.CommonDataKinds.
                                StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.
                                StructuredName.MIDDLE_NAME, ContactsContract.CommonDataKinds.
                                StructuredName.FAMILY_NAME, ContactsContract.CommonDataKinds.
                                StructuredName.PREFIX, ContactsContract.CommonDataKinds.
                                StructuredName.SUFFIX};
                        // In this branch the lookup string is used as the contact id, restricted
                        // to the structured-name mime type.
                        String nameSelection = ContactsContract.Data.CONTACT_ID + " = ?";
                        nameSelection = nameSelection + " AND " + ContactsContract.Data.MIMETYPE + " " +
                                "= 'vnd.android.cursor.item/name'";
                        cursor = getContentResolver().query(nameUri, nameProjection, nameSelection,
                                new String[]{cursor_last_check_event.getString(1)}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            try {
                                // The prefix gets a trailing space and the suffix a leading one so
                                // they join directly, e.g. "Dr" and "Ann" give "Dr Ann".
                                String prefix = cursor.getString(3);
                                if (prefix == null) {
                                    prefix = "";
                                } else prefix += " ";
                                namePrefix = prefix;
                            } catch (Exception ignored) {
                            }
                            try {
                                String suffix = cursor.getString(4);
                                if (suffix == null) {
                                    suffix = "";
                                } else suffix = " " + suffix;
                                nameSuffix = suffix;
                            } catch (Exception ignored) {
                            }
                        }
                        // Only the first raw contact row is checked; an account type containing
                        // ".vk" marks the source as "cont.vk".
                        Cursor cursorRawContacts = getContentResolver().query
                                (ContactsContract.RawContacts.CONTENT_URI,
                                        new String[]{ContactsContract.RawContacts.ACCOUNT_TYPE},
                                        ContactsContract.Data.CONTACT_ID + "=?",
                                        new String[]{cursor_last_check_event.getString(1)}, null);
                        from = "cont";
                        if (cursorRawContacts != null && cursorRawContacts.moveToFirst()) {
                            if (cursorRawContacts.getString(0) != null && cursorRawContacts.getString(0).contains(".vk"))
                                from = "cont.vk";
                        }
                        if (cursorRawContacts != null) cursorRawContacts.close();
                        i.putExtra("from", from);
                        // These four queries only test presence; union appends FB, VK, OK, MM in
                        // that order, so a contact found in VK and MM gives "VKMM".
                        Cursor fb = dataDatabase.query("FriendsFB", new String[] {"FName", "MName", "LName", "NICK", "TELNOMBER", "EMAIL_ADDR"},
                                "LOOKUP = ?", new String[]{cursor_last_check_event.getString(1)}, null, null, null);
                        Cursor vk = dataDatabase.query("FriendsVK", new String[] {"FName", "MName", "LName", "NICK", "TELNOMBER", "EMAIL_ADDR"},
                                "LOOKUP = ?", new String[]{cursor_last_check_event.getString(1)}, null, null, null);
                        Cursor ok = dataDatabase.query("FriendsOK", new String[] {"FName", "MName", "LName", "NICK", "TELNOMBER", "EMAIL_ADDR"},
                                "LOOKUP = ?", new String[]{cursor_last_check_event.getString(1)}, null, null, null);
                        Cursor mm = dataDatabase.query("FriendsMM", new String[] {"FName", "MName", "LName", "NICK", "TELNOMBER", "EMAIL_ADDR"},
                                "LOOKUP = ?", new String[]{cursor_last_check_event.getString(1)}, null, null, null);
                        if (fb.getCount() != 0) union += "FB";
                        if (vk.getCount() != 0) union += "VK";
                        if (ok.getCount() != 0) union += "OK";
                        if (mm.getCount() != 0) union += "MM";
                        fb.close();
                        ok.close();
                        vk.close();
                        mm.close();
                        // A nickname stored on the device contact replaces nick; when it is
                        // absent, nick stays "".
                        Uri nickUri = ContactsContract.Data.CONTENT_URI;
                        String[] nickProjection = new String[]{ContactsContract.CommonDataKinds.Nickname.NAME};
                        String nickSelection = ContactsContract.Data.CONTACT_ID + " = ?";
                        nickSelection = nickSelection + " AND " + ContactsContract.Data.MIMETYPE + " = '" +
                                ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + "'";
                        Cursor nickCursor = getContentResolver().query(nickUri, nickProjection, nickSelection,
                                new String[]{cursor_last_check_event.getString(1)}, null);
                        if (nickCursor != null && nickCursor.moveToFirst()) {
                            nick = nickCursor.getString(0);
                            if (nick == null) nick = "";
                        }
                        if (nickCursor != null) nickCursor.close();
                    }
                }
                String name = "";
                String sname = "";
                String lname = "";
                // Middle and last names get a leading space so they can be joined; a missing
                // column or null value leaves that part as "".
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        try {
                            name = cursor.getString(0);
                            if (name == null) name = "";
                        } catch (Exception ignored) {
                        }
                        try {
                            sname = cursor.getString(1);
                            if (sname == null) sname = "";
                            else sname = " " + sname;
                        } catch (Exception ignored) {
                        }
                        try {
                            lname = cursor.getString(2);
                            if (lname == null) lname = "";
                            else lname = " " + lname;
                        } catch (Exception ignored) {
                        }
                    }
                    cursor.close();
                }
                // Used only for device contacts whose name parts and nickname are all empty; the
                // lookup must parse as a long, and column 0 of AvatarLoader's result becomes the
                // first name.
                if ((name + lname + sname + nick).contentEquals("") && table == null) {
                    AvatarLoader avatarLoader = new AvatarLoader(appContext);
                    if (avatarLoader.isReady()) {
                        long userId = Long.valueOf(cursor_last_check_event.getString(1));
                        cursor = avatarLoader.queryContact(userId, cursor_last_check_event.getString(1));
                        if (cursor.moveToFirst()) name = cursor.getString(0);
                        cursor.close();
                    }
                }
                // With a nickname it becomes FName and the full name becomes LName: "Ann", " B", "
                // Lee", nick "Annie" give FName "Annie" and LName "Ann B Lee". Without one, FName
                // is "Ann B" and LName the trimmed "Lee".
                name = namePrefix + name;
                lname += nameSuffix;
                if (nick != null && !nick.isEmpty()) {
                    lname = name + sname + lname;
                    sname = nick;
                } else {
                    sname = name + sname;
                    lname = lname.trim();
                }
                i.putExtra("union", union);
                i.putExtra("FName", sname);
                i.putExtra("LName", lname);
                // Columns are read by their index in the projection of the EventsDB query above,
                // so both lists must change together.
                i.putExtra("EV_ID", cursor_last_check_event.getInt(0));
                i.putExtra("lookup", cursor_last_check_event.getString(1));
                i.putExtra("DATE", cursor_last_check_event.getString(2));
                i.putExtra("TIME", cursor_last_check_event.getString(3));
                i.putExtra("BEFORE_NOM", cursor_last_check_event.getInt(4));
                i.putExtra("BEFORE_TYPE", cursor_last_check_event.getInt(5));
                i.putExtra("EVERY_NOM", cursor_last_check_event.getInt(6));
                i.putExtra("EVERY_TYPE", cursor_last_check_event.getInt(7));
                i.putExtra("EV_TYPE", cursor_last_check_event.getInt(8));
                i.putExtra("LABEL", cursor_last_check_event.getString(9));
                i.putExtra("tag", 1);

                // One work item per event row, each carrying the extras written on this pass.
                ChangeContacts.enqueueChangeWork(this, i);
            } while (cursor_last_check_event.moveToNext());
        }

        // dataDatabase is opened per run and closed here, while eventsDb lives until onDestroy.
        cursor_last_check_event.close();
        dataDatabase.close();
        // refresh the widget at the next midnight
        AlarmManager alarmManager;
        PendingIntent widgetUpdateIntent;
        alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = new Intent(appContext, MyWidgetB.class);
        updateIntent.setAction("ACTION_UPDATE");
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // run, so set() replaces the earlier alarm instead of adding another.
        widgetUpdateIntent = PendingIntent.getBroadcast(appContext, 111, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar timeOff = Calendar.getInstance();
        // Adds a day, then sets hour and minute to zero; seconds and milliseconds are kept, so a
        // run at 15:42:37 fires at 00:00:37 the next day.
        timeOff.add(Calendar.DATE, 1);
        timeOff.set(Calendar.HOUR_OF_DAY, 0);
        timeOff.set(Calendar.MINUTE, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeOff.getTimeInMillis(), widgetUpdateIntent);
    }
}
