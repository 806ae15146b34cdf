/*
 * Saves the hour chosen in the reminder time dialog and refreshes the preference summary. The
 * negative button does nothing.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.os.Build;
import android.widget.TimePicker;

import androidx.preference.Preference;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class TimeSetListener implements DialogInterface.OnClickListener {
    final TimePreferenceClickListener owner;
    final TimePicker picker;
    final Preference preference;

    TimeSetListener(TimePreferenceClickListener owner, TimePicker picker, Preference preference) {
        this.owner = owner;
        this.picker = picker;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Apply value on confirmation
        if(which == DialogInterface.BUTTON_POSITIVE) {
            int hour;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                hour = picker.getHour();
            else
                hour = picker.getCurrentHour();

            // Set updated values
            owner.fragment.prefs.edit().putInt("rem_time", hour).apply();
            // Hour 0 stores rem_time_min as 5 and any other hour stores 0, so midnight gets a
            // five-minute offset.
            if (hour == 0) {
                owner.fragment.prefs.edit().putInt("rem_time_min", 5).apply();
            } else {
                owner.fragment.prefs.edit().putInt("rem_time_min", 0).apply();
            }

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            // The summary uses a 12-hour pattern even though the picker is 24-hour: hour 15 shows
            // as 03 PM and hour 0 as 12 AM, with the marker text following the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("hh a");

            preference.setSummary(sdf.format(cal.getTime()));
        }
    }
}
