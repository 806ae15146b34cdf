package com.galnotec.vid_lite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonFlagReader {

    Context context;
    JSONObject json = null;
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
            return 0;
        }
        return socialFlag + dataFlag;
    }
}
