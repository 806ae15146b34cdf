/*
 * Serializes chosen contact groups, with each contact's events, into one JSON string. exportJson
 * checks each group key with countRows, and for non-empty groups buildContactsJson reads the
 * mapped table and, for each contact, queries EventsDB by its LOOKUP to nest its events. Both
 * databases are opened readable in the constructor and stay open across calls until close. Photos
 * are read from files under the app's files directory and embedded as Base64 JPEG text.
 */
package com.galnotec.vid_lite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContactsExporter {
    private SQLiteDatabase contactsDb;
    private SQLiteDatabase eventsDb;
    Context context;

    ContactsExporter(Context context) {
        this.context = context;
        // Version 4 is the same value SocialTableManager passes, so whichever class opens first
        // creates or upgrades the same file.
        contactsDb = (new ContactsDatabaseHelper(context, 4)).getReadableDatabase();
        eventsDb = (new EventsDbHelper(context, 1)).getReadableDatabase();
    }

    /**
     * Maps group key to the corresponding table name.
     */
    static String tableFor(String group) {
        // Keys outside the five known ones leave the empty string, which countRows treats as no
        // table; for example soc_vk gives FriendsVK.
        String table = "";
        if (group.contentEquals("data")) table = "ContactsVID";
        if (group.contentEquals("soc_vk")) table = "FriendsVK";
        if (group.contentEquals("soc_ok")) table = "FriendsOK";
        if (group.contentEquals("soc_fb")) table = "FriendsFB";
        if (group.contentEquals("soc_mm")) table = "FriendsMM";
        return table;
    }

    /**
     * Reads all contacts of a group into a JSONArray.
     */
    private JSONArray buildContactsJson(String group) {
        JSONArray jsonArray = new JSONArray();
        String tableName = tableFor(group);

        // The column order fixes the indices read below, 0 for ID, 5 for PHOTO, 8 for EMAIL_ADDR
        // and so on, so reordering this array means changing every index.
        Cursor cursor = contactsDb.query(tableName, new String[]{
                "ID", "LOOKUP", "FName", "MName", "LName", "PHOTO", "NICK", "TELNOMBER", "EMAIL_ADDR"
        }, null, null, null, null, null);
        // A single events cursor is reused across contacts; it is closed before each new query and
        // once more after the loop.
        Cursor eventsCursor = null;
        boolean moved = cursor.moveToFirst();
        if (moved) {
            do {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ID", cursor.getInt(0));
                    // Null text columns become empty strings, so every key is present in each
                    // contact object.
                    jsonObject.put("LOOKUP", cursor.getString(1) != null ? cursor.getString(1) : "");
                    jsonObject.put("FName", cursor.getString(2) != null ? cursor.getString(2) : "");
                    jsonObject.put("MName", cursor.getString(3) != null ? cursor.getString(3) : "");
                    jsonObject.put("LName", cursor.getString(4) != null ? cursor.getString(4) : "");
                    jsonObject.put("NICK", cursor.getString(6) != null ? cursor.getString(6) : "");
                    jsonObject.put("TELNOMBER", cursor.getString(7) != null ? cursor.getString(7) : "");
                    jsonObject.put("EMAIL_ADDR", cursor.getString(8) != null ? cursor.getString(8) : "");

                    // PHOTO holds a file name relative to the app's files directory. The "PHOTO"
                    // key is added only when that name is non-empty and the file is an image.
                    if (cursor.getString(5) != null && !cursor.getString(5).isEmpty()) {
                        Bitmap bitmap = BitmapFactory.
                                decodeFile(context.getFilesDir().getPath() + "/" + cursor.getString(5));
                        // A file that cannot be decoded gives a null bitmap, and the key is then
                        // left out instead of failing the export.
                        if (bitmap != null) jsonObject.put("PHOTO", encodeBitmap(bitmap));
                    }

                    if (eventsCursor != null) eventsCursor.close();
                    // String.valueOf turns a null LOOKUP into the text null, which is then matched
                    // literally.
                    eventsCursor = eventsDb.query("EventsDB", new String[]
                                    {"LOOKUP", "DATE", "LABEL", "EV_TYPE", "REMINDER", "TIME",
                                            "BEFORE_NOM", "BEFORE_TYPE", "EVERY_NOM", "EVERY_TYPE"},
                            "LOOKUP = ?", new String[]{String.valueOf(cursor.getString(1))}, null, null, null);
                    boolean movedEvent = eventsCursor.moveToFirst();
                    if (movedEvent) {
                        JSONArray eventsArr = new JSONArray();
                        do {
                            JSONObject eventObj = new JSONObject();
                            eventObj.put("LOOKUP", eventsCursor.getString(0) != null ? eventsCursor.getString(0) : "");
                            eventObj.put("DATE", eventsCursor.getString(1) != null ? eventsCursor.getString(1) : "");
                            eventObj.put("LABEL", eventsCursor.getString(2) != null ? eventsCursor.getString(2) : "");
                            eventObj.put("EV_TYPE", eventsCursor.getInt(3));
                            eventObj.put("REMINDER", eventsCursor.getString(4) != null ? eventsCursor.getString(4) : "");
                            eventObj.put("TIME", eventsCursor.getString(5) != null ? eventsCursor.getString(5) : "");
                            eventObj.put("BEFORE_NOM", eventsCursor.getInt(6));
                            eventObj.put("BEFORE_TYPE", eventsCursor.getInt(7));
                            eventObj.put("EVERY_NOM", eventsCursor.getInt(8));
                            eventObj.put("EVERY_TYPE", eventsCursor.getInt(9));
                            eventsArr.put(eventObj);
                        } while (eventsCursor.moveToNext());
                        if (eventsArr.length() > 0) jsonObject.put("events", eventsArr);
                    }
                } catch (JSONException e) {
                    // A JSON error skips the rest of that contact's fields, but the partly filled
                    // object is still added below.
                    e.printStackTrace();
                }

                jsonArray.put(jsonObject);
            } while (cursor.moveToNext());
        }

        if (eventsCursor != null) eventsCursor.close();
        cursor.close();
        return jsonArray;
    }

    /**
     * Builds a single JSON string containing all selected groups.
     */
    String exportJson(List<String> groups) throws JSONException {
        JSONObject root = new JSONObject();
        for (String group : groups) {
            // Groups with no rows, or keys with no table, are left out of the root instead of
            // written as empty arrays; for example, with 3 rows in ContactsVID and an empty
            // FriendsVK, the groups data and soc_vk give only a data key.
            if (countRows(group) > 0) {
                root.put(group, buildContactsJson(group));
            }
        }
        return root.toString();
    }

    // Helpers

    /** Encodes bitmap as Base64 string */
    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 80 drops any alpha channel; Base64.DEFAULT wraps the text with line
        // breaks, which the JSON string escapes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /** Returns row count for a group. */
    int countRows(String group) {
        String tableName = tableFor(group);
        int count = 0;
        if (!tableName.isEmpty()) {
            // The count comes from fetching every ID and taking the cursor's size.
            Cursor c = contactsDb.query(tableName, new String[]{"ID"}, null, null, null, null, null);
            count = c.getCount();
            c.close();
        }
        return count;
    }

    void close() {
        // Both handles are closed together, so no other method of this exporter can run
        // afterwards.
        eventsDb.close();
        contactsDb.close();
    }
}
