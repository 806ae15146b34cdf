/*
 * Shows a 24-hour time picker for the reminder time, preset from the stored rem_time or 12 when it
 * is unset. Both dialog buttons go to TimeSetListener, which acts only on the positive one.
 */
package com.galnotec.vid_lite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.preference.Preference;

class TimePreferenceClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    TimePreferenceClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final TimePicker picker = new TimePicker(fragment.activity);
        picker.setIs24HourView(true);
        // setHour exists from API 23 on; older versions use setCurrentHour instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            picker.setHour(fragment.prefs.getInt("rem_time", 12));
        else
            picker.setCurrentHour(fragment.prefs.getInt("rem_time", 12));
        picker.setIs24HourView(true);
        DialogInterface.OnClickListener onClick = new TimeSetListener(this, picker, preference);
        // Hide the AM/PM part of the picker
        ViewGroup dayHolder;
        // Finds the picker's inner layout by child position. If the first child has more than two
        // children it holds the fields, otherwise its own first child does. The third child of
        // that holder is then hidden as the AM/PM part.
        if (((ViewGroup) picker.getChildAt(0)).getChildCount() > 2)
            dayHolder = (ViewGroup)picker.getChildAt(0);
        else
            dayHolder = (ViewGroup)((ViewGroup)picker.getChildAt(0)).getChildAt(0);

        ViewGroup amPmPickerContainer = (ViewGroup)dayHolder.getChildAt(2);
        amPmPickerContainer.setVisibility(View.GONE);
        // show time picker dialog
        new AlertDialog.Builder(fragment.activity).setView(picker)
                .setTitle(R.string.str_Reminder_time)
                .setPositiveButton(android.R.string.yes, onClick)
                .setNegativeButton(android.R.string.no, onClick).create().show();
        // Returning true marks the click as handled.
        return true;
    }
}
