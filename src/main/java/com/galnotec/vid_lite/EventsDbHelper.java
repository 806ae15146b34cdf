/*
 * Opens the SQLite database "EventsDB" and, on first creation, makes its single table of the same
 * name, one row per event tied to a person by LOOKUP.
 */
package com.galnotec.vid_lite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventsDbHelper extends SQLiteOpenHelper {

    /**
     * JsonFlagReader passes version 1. A higher version triggers onUpgrade, which is empty, so the
     * table keeps the schema built in onCreate.
     */
    public EventsDbHelper(Context context, int version) {
        super(context, "EventsDB", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The numbered comments give each column's index in a cursor that selects all columns in
        // table order.
        db.execSQL("create table EventsDB (" +
                /*0*/    "EV_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                /*1*/    "LOOKUP text , " +
                /*2*/    "DATE text , " +
                /*3*/    "REMINDER text , " +
                /*4*/    "TIME text, " +
                /*5*/    "BEFORE_NOM integer , " +
                /*6*/    "BEFORE_TYPE integer , " +
                /*7*/    "EVERY_NOM integer , " +
                /*8*/    "EVERY_TYPE integer, " +
                /*9*/    "EV_TYPE integer, " +
                /*10*/   "LABEL text );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
