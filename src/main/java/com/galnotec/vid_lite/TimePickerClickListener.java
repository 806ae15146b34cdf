/*
 * Opens a 24-hour time picker on click, preset from the event's time field, and lets
 * ReminderTimeSetListener write the result into the clicked view.
 */
package com.galnotec.vid_lite;

import android.app.TimePickerDialog;
import android.view.View;

class TimePickerClickListener implements View.OnClickListener {

    final ContactEvents events;
    /**
     * Last clicked view; null until the first click.
     */
    View view;

    TimePickerClickListener(ContactEvents contactEvents) {
        events = contactEvents;
    }

    @Override
    public void onClick(View view) {
        // Kept so ReminderTimeSetListener writes back into the clicked view.
        this.view = view;
        ReminderTimeSetListener listener = new ReminderTimeSetListener(this);
        // The preset expects "HH:MM", so "07:30" gives 7 and 30. Shorter text throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        TimePickerDialog picker = new TimePickerDialog(this.view.getContext(),
                listener,
                Integer.valueOf(events.timeView.getText().toString().substring(0,2)),
                Integer.valueOf(events.timeView.getText().toString().substring(3,5)),
                true);
        picker.show();
    }
}
