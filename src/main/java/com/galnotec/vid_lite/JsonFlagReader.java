/*
 * Reads a backup JSON text, reports which kinds of sections it holds, and writes those sections
 * back into the contacts and events databases. countFlags must run first, because it parses the
 * text into json, which restore then walks. Until then restore returns 0. Both databases are
 * opened in the constructor and stay open for the object's lifetime. Each restored person replaces
 * any earlier row and events that share its LOOKUP.
 */
package com.galnotec.vid_lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

class JsonFlagReader {

    Context context;
    JSONObject json = null;
    /**
     * Opened once in the constructor and used by every restore call.
     */
    private SQLiteDatabase dataDb, eventsDb;

    JsonFlagReader(final Context context) {
        this.context = context;
        ContactsDatabaseHelper contDBh = new ContactsDatabaseHelper(context, 4);
        EventsDbHelper eventDBh = new EventsDbHelper(context, 1);
        dataDb = contDBh.getReadableDatabase();
        eventsDb = eventDBh.getReadableDatabase();
    }

    // Returns 2 if any social key is present plus 1 if the "data" key is present;
    // possible values are (0==none)(1==contact-data)(2==social-data)(3==both), 0 on parse errors
    int countFlags(String data) {
        int socialFlag = 0;
        int dataFlag = 0;
        try {
            // parse the provided buffer to get known tags
            json = new JSONObject(data);
            // names() is null for an empty object, which gives 0. For {"soc_fb":[..],"data":[..]}
            // the result is 2+1=3, and several social keys still give only 2.
            JSONArray soc = json.names();
            if (soc != null && soc.length() > 0)
                for (int i = 0, length = soc.length(); i < length; i++)
                    switch (soc.optString(i)) {
                        case "soc_vk":
                        case "soc_ok":
                        case "soc_mm":
                        case "soc_fb":
                            socialFlag = 2;
                            break;
                        case "data":
                            dataFlag = 1;
                    }

            Log.d("--setJson--:", soc + "<>" + String.valueOf(soc));
        } catch (JSONException e) {
            e.printStackTrace();
            // The assignment to json happens only after a successful parse, so a failed parse
            // leaves json as it was, either null or an earlier parse.
            return 0;
        }
        return socialFlag + dataFlag;
    }

    /**
     * Writes the sections that countFlags read into the tables ContactsExporter read them from:
     * each person replaces the row with its LOOKUP, together with its events, and a photo goes
     * back into the files folder. Returns the number of people restored.
     */
    int restore() {
        int restored = 0;
        if (json == null) return 0;
        // optString stores a missing column as an empty string, not null.
        String[] columns = {"LOOKUP", "FName", "MName", "LName", "NICK", "TELNOMBER", "EMAIL_ADDR"};
        String[] eventColumns = {"LOOKUP", "DATE", "LABEL", "REMINDER", "TIME"};
        String[] eventNumbers = {"EV_TYPE", "BEFORE_NOM", "BEFORE_TYPE", "EVERY_NOM", "EVERY_TYPE"};
        for (Iterator<String> groups = json.keys(); groups.hasNext(); ) {
            String group = groups.next();
            // Keys for which tableFor gives an empty name, and keys whose value is not an array,
            // are skipped.
            String table = ContactsExporter.tableFor(group);
            JSONArray people = json.optJSONArray(group);
            if (table.isEmpty() || people == null) continue;
            for (int i = 0; i < people.length(); i++) {
                JSONObject person = people.optJSONObject(i);
                String lookup = person.optString("LOOKUP");
                ContentValues values = new ContentValues();
                for (String column : columns) values.put(column, person.optString(column));
                if (person.has("PHOTO")) {
                    // For LOOKUP "abc" the photo is written to "Avatar_abc.jpg" in the files
                    // folder, and the column keeps only that file name.
                    File file = new File(context.getFilesDir(), "Avatar_" + lookup + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(Base64.decode(person.optString("PHOTO"), Base64.DEFAULT));
                        // PHOTO is set only after the write succeeds, so a failed write leaves the
                        // row without a photo.
                        values.put("PHOTO", file.getName());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Deleting before inserting makes a repeat restore of the same backup still leave
                // one row per LOOKUP.
                dataDb.delete(table, "LOOKUP = ?", new String[]{lookup});
                dataDb.insert(table, null, values);
                // The old events are deleted even when the backup lists none, so afterwards the
                // person has exactly the backed-up events.
                eventsDb.delete("EventsDB", "LOOKUP = ?", new String[]{lookup});
                JSONArray events = person.optJSONArray("events");
                for (int e = 0; events != null && e < events.length(); e++) {
                    JSONObject event = events.optJSONObject(e);
                    ContentValues eventValues = new ContentValues();
                    for (String column : eventColumns) eventValues.put(column, event.optString(column));
                    // optInt stores 0 for a missing or non-numeric value.
                    for (String column : eventNumbers) eventValues.put(column, event.optInt(column));
                    eventsDb.insert("EventsDB", null, eventValues);
                }
                // Insert results are not read, so this counts every person handled in a known
                // section.
                restored++;
            }
        }
        return restored;
    }
}
