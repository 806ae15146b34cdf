/*
 * Applies the reminder form of one contact event when its save button is pressed. onClick reads
 * the time, the before and every numbers and the two unit spinners from the owning ContactEvents,
 * writes them to EventsDB by update, insert or delete, and schedules or cancels alarm work with a
 * tag of -1, 0 or 1. It then closes the passed cursor, returns the owner to its first tab and
 * previous view, and broadcasts the new remind state. The editing and existing flags and the
 * cursor come from the caller and choose the path.
 */
package com.galnotec.vid_lite;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Saves one event's reminder settings, calls ChangeContacts.enqueueChangeWork with "tag" extras, and finally
 * broadcasts "dbchange".
 */
class ReminderSaveListener implements View.OnClickListener {
    final ContactEvents owner;
    final String lookup;
    final String date;
    final int eventType;
    final String label;
    final Boolean editing;
    final boolean existing;
    /**
     * The cursor is read in place without moving, so the caller must leave it on a row; columns 0
     * to 2 hold the old time and before settings when existing is set, and columns 3 to 5 depend
     * on the label's entry in reminderByLabel.
     */
    final Cursor cursor;

    ReminderSaveListener(ContactEvents owner, String lookup, String date, int eventType, String label, Boolean editing, boolean existing, Cursor cursor) {
        this.owner = owner;
        this.lookup = lookup;
        this.date = date;
        this.eventType = eventType;
        this.label = label;
        this.editing = editing;
        this.existing = existing;
        this.cursor = cursor;
    }

    @Override
    public void onClick(View v) {
        // Both number fields must hold integers; with one left empty nothing is saved yet.
        if (this.owner.beforeNomEdit.length() == 0 || this.owner.everyNomEdit.length() == 0) return;
        // updateIntent carries the outcome to local listeners, while alarmIntent carries new and
        // old settings to ChangeContacts.
        Intent updateIntent = new Intent("dbchange").putExtra("action", "REMINDER");
        updateIntent.putExtra("lookup", this.lookup);
        updateIntent.putExtra("from", this.owner.from);
        updateIntent.putExtra("date", this.date);
        updateIntent.putExtra("type", this.eventType);
        updateIntent.putExtra("name", this.label);

        Intent alarmIntent = new Intent(this.owner.context, ChangeContacts.class);

        ContentValues values = new ContentValues();
        values.put("TIME", this.owner.timeView.getText().toString());
        values.put("BEFORE_NOM", Integer.valueOf(this.owner.beforeNomEdit.getText().toString()));
        values.put("BEFORE_TYPE", Integer.valueOf(this.owner.beforeTypeSpinner.getSelectedItemPosition()));
        values.put("EVERY_NOM", Integer.valueOf(this.owner.everyNomEdit.getText().toString()));
        values.put("EVERY_TYPE", Integer.valueOf(this.owner.everyTypeSpinner.getSelectedItemPosition()));
        values.put("EV_TYPE", Integer.valueOf(this.eventType));

        alarmIntent.putExtra("TIME", this.owner.timeView.getText().toString());
        alarmIntent.putExtra("BEFORE_NOM", Integer.valueOf(this.owner.beforeNomEdit.getText().toString()));
        alarmIntent.putExtra("BEFORE_TYPE", this.owner.beforeTypeSpinner.getSelectedItemPosition());
        alarmIntent.putExtra("EVERY_NOM", Integer.valueOf(this.owner.everyNomEdit.getText().toString()));
        alarmIntent.putExtra("EVERY_TYPE", this.owner.everyTypeSpinner.getSelectedItemPosition());
        alarmIntent.putExtra("EV_TYPE", this.eventType);
        alarmIntent.putExtra("DATE", this.date);
        alarmIntent.putExtra("LABEL", this.label);
        alarmIntent.putExtra("lookup", this.lookup);
        alarmIntent.putExtra("from", this.owner.from);
        alarmIntent.putExtra("union", this.owner.unionSource);

        // Editing sends the stored values as old extras next to the new ones; the editing flag is
        // unboxed here, so it must not be null.
        if (this.editing) {
            if (this.existing) {
                alarmIntent.putExtra("oldTIME", this.cursor.getString(0));
                alarmIntent.putExtra("oldBEFORE_NOM", this.cursor.getInt(1));
                alarmIntent.putExtra("oldBEFORE_TYPE", this.cursor.getInt(2));
            }

            // When reminderByLabel maps the label to 2, the old every settings go out as zero and
            // column 3 holds EV_ID; otherwise columns 3 and 4 are the old every settings and
            // column 5 is EV_ID.
            if (this.owner.reminderByLabel.get(this.label).contentEquals("2")) {
                alarmIntent.putExtra("oldEVERY_NOM", 0);
                alarmIntent.putExtra("oldEVERY_TYPE", 0);
                alarmIntent.putExtra("EV_ID", this.cursor.getInt(3));
            } else {
                alarmIntent.putExtra("oldEVERY_NOM", this.cursor.getInt(3));
                alarmIntent.putExtra("oldEVERY_TYPE", this.cursor.getInt(4));
                alarmIntent.putExtra("EV_ID", this.cursor.getInt(5));
            }

            if (this.owner.reminderToggle.isChecked()) {
                values.put("REMINDER", "1");
                updateIntent.putExtra("remind", "1");
                alarmIntent.putExtra("FName", this.owner.nameBig.getText().toString());
                alarmIntent.putExtra("LName", this.owner.lastNameView.getText().toString());

                if (this.owner.reminderByLabel.get(this.label).contentEquals("2")) {
                    // The same intent is enqueued twice: first with tag -1 and EV_ID from column
                    // 3, then with EV_ID replaced by column 5 and tag 1.
                    alarmIntent.putExtra("tag", -1);
                    ChangeContacts.enqueueChangeWork(this.owner.context, alarmIntent);
                    alarmIntent.putExtra("EV_ID", this.cursor.getInt(5));
                    alarmIntent.putExtra("tag", 1);
                    ChangeContacts.enqueueChangeWork(this.owner.context, alarmIntent);
                } else {
                    alarmIntent.putExtra("tag", 0);
                    ChangeContacts.enqueueChangeWork(this.owner.context, alarmIntent);
                }

                // This update matches every row with this lookup and date, whatever its label.
                this.owner.eventsDb.update("EventsDB", values, "LOOKUP = ? AND DATE = ?", new String[]{String.valueOf(this.lookup), String.valueOf(this.date)});
            } else {
                updateIntent.putExtra("remind", "0");
                // Turning the toggle off always enqueues tag -1 before the row is changed.
                alarmIntent.putExtra("tag", -1);
                ChangeContacts.enqueueChangeWork(this.owner.context, alarmIntent);

                // Rows from contacts data or any from value containing soc, or a type 3 event with
                // a union source and cursor rows, keep their row with REMINDER 0; any other row
                // for this label is deleted.
                if (this.owner.from.contentEquals("data") || this.owner.from.contains("soc") || (!this.owner.unionSource.contentEquals("") && this.cursor.getCount() > 0 && this.eventType == 3)) {
                    values.clear();
                    values.put("REMINDER", "0");
                    this.owner.eventsDb.update("EventsDB", values, "LOOKUP = ? AND DATE = ?", new String[]{String.valueOf(this.lookup), String.valueOf(this.date)});
                } else {
                    this.owner.eventsDb.delete("EventsDB", "LOOKUP = ? AND DATE = ? AND LABEL = ?", new String[]{String.valueOf(this.lookup), String.valueOf(this.date), String.valueOf(this.label)});
                }
            }
        } else if (this.owner.reminderToggle.isChecked()) {
            // Example: from equal to data updates the existing row, while an empty union source, a
            // from outside data and social, and no cursor rows lead to a new row with LOOKUP,
            // DATE, LABEL and REMINDER 1.
            if (this.owner.from.contentEquals("data") || this.owner.from.contains("soc") || (!this.owner.unionSource.contentEquals("") && (this.cursor != null ? this.cursor.getCount() : 0) > 0)) {
                values.put("REMINDER", "1");
                alarmIntent.putExtra("EV_ID", this.cursor != null ? this.cursor.getInt(5) : 0);
                this.owner.eventsDb.update("EventsDB", values, "LOOKUP = ? AND DATE = ?", new String[]{String.valueOf(this.lookup), String.valueOf(this.date)});
            } else {
                values.put("LOOKUP", this.lookup);
                values.put("DATE", this.date);
                values.put("REMINDER", "1");
                values.put("LABEL", this.label);
                this.owner.eventsDb.insert("EventsDB", null, values);
                // The new EV_ID is taken from the last row of an unordered query over the whole
                // table, right after the insert.
                Cursor evIdCursor = this.owner.eventsDb.query("EventsDB", new String[]{"EV_ID", "LABEL"}, null, null, null, null, null);
                evIdCursor.moveToLast();
                alarmIntent.putExtra("EV_ID", evIdCursor.getInt(0));
                evIdCursor.close();
            }

            // A new reminder is always enqueued with tag 1, together with the first and last name
            // shown by the owner.
            alarmIntent.putExtra("tag", 1);
            alarmIntent.putExtra("FName", this.owner.nameBig.getText().toString());
            alarmIntent.putExtra("LName", this.owner.lastNameView.getText().toString());
            ChangeContacts.enqueueChangeWork(this.owner.context, alarmIntent);
            updateIntent.putExtra("remind", "1");
        } else {
            // A new event saved with the toggle off writes nothing and schedules nothing; only the
            // broadcast reports remind 0.
            updateIntent.putExtra("remind", "0");
        }

        // The cursor is closed here on every path that passed the empty-field check.
        if (this.cursor != null) this.cursor.close();

        // loadEvents runs before showPrevious, so the list is refreshed before it is shown again.
        this.owner.tabHost.setCurrentTab(0);
        this.owner.loadEvents();
        this.owner.viewAnimator.showPrevious();

        ((InputMethodManager) this.owner.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(this.owner.viewAnimator.getWindowToken(), 0);

        this.owner.adContainer.setVisibility(View.VISIBLE);
        // The dbchange broadcast is sent last, after every database write above has run.
        LocalBroadcastManager.getInstance(this.owner.getApplicationContext()).sendBroadcast(updateIntent);
    }
}
