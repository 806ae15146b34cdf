/*
 * Writes the time chosen in the picker back into the view that opened it, as two-digit hours and
 * minutes joined by a colon. For example, 7 and 5 become "07:05", the shape
 * TimePickerClickListener parses.
 */
package com.galnotec.vid_lite;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Locale;

class ReminderTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final TimePickerClickListener target;

    ReminderTimeSetListener(TimePickerClickListener clickListener) {
        target = clickListener;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        ((TextView)target.view).setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
    }

}
