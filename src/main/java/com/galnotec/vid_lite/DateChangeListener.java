package com.galnotec.vid_lite;

import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

/**
 * Shows each date turned on the picker, without its year while the check box is set.
 */
class DateChangeListener implements DatePicker.OnDateChangedListener {
    final DatePickerClickListener picker;
    final CheckBox noYear;
    final TextView text;

    DateChangeListener(DatePickerClickListener picker, CheckBox noYear, TextView text) {
        this.picker = picker;
        this.noYear = noYear;
        this.text = text;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        picker.pick(year, month, day, noYear.isChecked(), text);
    }
}
