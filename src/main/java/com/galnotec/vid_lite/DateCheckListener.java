package com.galnotec.vid_lite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;

/**
 * The check box for a date without a year: hides the picker's year column and drops the year.
 */
class DateCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DatePickerClickListener picker;
    final DatePicker datePicker;
    final ViewGroup yearColumn;
    final TextView text;

    DateCheckListener(DatePickerClickListener picker, DatePicker datePicker, ViewGroup yearColumn, TextView text) {
        this.picker = picker;
        this.datePicker = datePicker;
        this.yearColumn = yearColumn;
        this.text = text;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean noYear) {
        if (yearColumn != null) yearColumn.setVisibility(noYear ? View.GONE : View.VISIBLE);
        picker.pick(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), noYear, text);
    }
}
