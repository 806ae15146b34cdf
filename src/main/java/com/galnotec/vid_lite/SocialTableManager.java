/*
 * Removes the imported friends of one social source together with their events, after a
 * confirmation dialog. confirmDelete shows the dialog, ConfirmDeleteListener calls
 * clearSocialFriends on confirm, and results reach the caller through DeleteCallback as a row
 * count. Both databases are opened writable in the constructor and kept in fields; failure paths
 * close the helpers, and reopenDatabases opens them again at the start of the next clear.
 */
package com.galnotec.vid_lite;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class SocialTableManager {
    private Context context;
    private SQLiteDatabase contactsDb;
    private SQLiteOpenHelper contactsHelper;
    private SQLiteDatabase eventsDb;
    private SQLiteOpenHelper eventsHelper;

    protected SocialTableManager(Context context) {
        this.context = context;
        contactsHelper = new ContactsDatabaseHelper(context, 4);
        eventsHelper = new EventsDbHelper(context, 1);
        contactsDb = contactsHelper.getWritableDatabase();
        eventsDb = eventsHelper.getWritableDatabase();
    }

    final void clearSocialFriends(String social, DeleteCallback callback) {
        boolean deleted;
        reopenDatabases();
        // The social argument is the table name suffix, for example VK gives FriendsVK.
        String conTable = "Friends" + social;

        try {
            Cursor c = contactsDb.query(conTable, new String[]{"LOOKUP"}, null, null, null, null, null);
            Log.d("<<cleanUPSocial>>", "count: " + c.getCount() + " <> " + c.getPosition());
            deleted = true;
            int deletedEvents = 0;

            // Events are deleted contact by contact; a contact with no event rows stops the loop
            // and leaves the friends table untouched, while events already deleted for earlier
            // contacts stay deleted.
            while (c.moveToNext()) {
                deletedEvents = eventsDb.delete("EventsDB", "LOOKUP = ?", new String[]{String.valueOf(c.getString(0))});
                Log.d("<<cleanUPSocial>>", ("EventsDB: " + deletedEvents + " <Position> " + c.getPosition() + " <Lookup> " + c.getString(0)));
                if (deletedEvents == 0) {
                    deleted = false;
                    break;
                }
            }
            c.close();

            // With an empty friends table the loop never runs, so this path deletes nothing and
            // reports 0 without closing the helpers.
            if (deleted) {
                int deletedContacts = contactsDb.delete(conTable, null, null);
                Log.d("<<cleanUPSocial>>", "cleanUPSocial: " + deletedContacts);
                callback.onDeleted(deletedContacts);
                return;
            }
        } catch (SQLException e) {
            Log.e("SQLException", "cleanUPSocial: " + e.getLocalizedMessage());
        }

        // Reached after the early stop above or an SQLException; in both cases the callback gets
        // 0.
        contactsHelper.close();
        eventsHelper.close();
        callback.onDeleted(0);
    }

    void confirmDelete(String social, final DeleteCallback callback) {
        DialogInterface.OnClickListener dListener = new ConfirmDeleteListener(this, social, callback);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(R.string.soc_dialog_delete_prev);
        builder.setNegativeButton(android.R.string.no, dListener);
        builder.setPositiveButton(android.R.string.ok, dListener);
        builder.setTitle(android.R.string.dialog_alert_title);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The positive button exists only once the dialog is shown, so it is tinted after show.
        Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The getColor overload that takes a theme needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            okButton.setTextColor(context.getResources().getColor(R.color.red, context.getTheme()));
        } else {
            okButton.setTextColor(context.getResources().getColor(R.color.red));
        }
    }

    private void reopenDatabases() {
        if (!contactsDb.isOpen()) contactsDb = contactsHelper.getWritableDatabase();
        if (!eventsDb.isOpen()) eventsDb = eventsHelper.getWritableDatabase();
    }
}
