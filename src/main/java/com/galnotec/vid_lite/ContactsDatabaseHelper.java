/*
 * Defines the SQLite schema of the contacts database: five tables with one identical column set,
 * one for local contacts and one for each imported social source. The caller chooses the version;
 * when it is higher than the stored one, onUpgrade runs instead of onCreate for an existing file.
 * Each table keys rows by an integer ID, and LOOKUP is the text column that the exporter and the
 * social table manager use to find a contact's rows in EventsDB.
 */
package com.galnotec.vid_lite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContactsDatabaseHelper extends SQLiteOpenHelper
{
    /** Таблицы базы данных
     * ContactsVID - контакты
     * FriendsVK - импортированные пользователи из ВКонтакте
     * FriendsFB - импортированные пользователи из Facebook
     * FriendsOK - импортированные пользователи из одноклассников
     * FriendsMM - импортированные пользователи из моего мира*/
    public ContactsDatabaseHelper(Context context, int version)
    {
        // The database file is named ContactsVID, the same as its first table, and no cursor
        // factory is used.
        super(context, "ContactsVID", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Runs only when the file does not exist yet, so all five tables are created here without
        // IF NOT EXISTS.
        db.execSQL("create table ContactsVID (ID INTEGER PRIMARY KEY, LOOKUP text " +
                        ", NICK text" +
                        ", FName text " +
                        ", MName text " +
                        ", LName text" +
                        ", TELNOMBER text " +
                        ", EMAIL_ADDR text" +
                        ", PHOTO text" +
                        ");");
        db.execSQL("create table FriendsVK (ID INTEGER PRIMARY KEY, LOOKUP text " +
                        ", NICK text" +
                        ", FName text " +
                        ", MName text " +
                        ", LName text" +
                        ", TELNOMBER text " +
                        ", EMAIL_ADDR text" +
                        ", PHOTO text" +
                        ");");
        db.execSQL("create table FriendsFB (ID INTEGER PRIMARY KEY, LOOKUP text " +
                        ", NICK text" +
                        ", FName text " +
                        ", MName text " +
                        ", LName text" +
                        ", TELNOMBER text " +
                        ", EMAIL_ADDR text" +
                        ", PHOTO text" +
                        ");");
        db.execSQL("create table FriendsOK (ID INTEGER PRIMARY KEY, LOOKUP text " +
                        ", NICK text" +
                        ", FName text " +
                        ", MName text " +
                        ", LName text" +
                        ", TELNOMBER text " +
                        ", EMAIL_ADDR text" +
                        ", PHOTO text" +
                        ");");
        db.execSQL("create table FriendsMM (ID INTEGER PRIMARY KEY, LOOKUP text " +
                ", NICK text" +
                ", FName text " +
                ", MName text " +
                ", LName text" +
                ", TELNOMBER text " +
                ", EMAIL_ADDR text" +
                ", PHOTO text" +
                ");");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Upgrading from any older version only adds FriendsMM when it is missing; the version
        // numbers are not checked, and existing tables and their rows are left as they are.
        db.execSQL("CREATE TABLE IF NOT EXISTS FriendsMM (ID INTEGER PRIMARY KEY, LOOKUP text " +
                ", NICK text" +
                ", FName text " +
                ", MName text " +
                ", LName text" +
                ", TELNOMBER text " +
                ", EMAIL_ADDR text" +
                ", PHOTO text" +
                ");");
    }
}
