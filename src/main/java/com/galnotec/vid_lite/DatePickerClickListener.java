/*
 * Opens a dialog with a date picker, a checkbox and a label when its view is clicked, and writes
 * each picked date back through the shared date holder. The checkbox, date-change and button
 * listeners all receive this object, so they share its context, key, holder and default text, and
 * they can call pick. When the box is checked, pick writes the year as 0000 and a nested group
 * inside the picker is hidden.
 */
package com.galnotec.vid_lite;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

final class DatePickerClickListener implements View.OnClickListener {

    final Context context;
    /**
     * A null key means a new entry: the picker starts at today and the label starts empty.
     * Otherwise the holder's calendar and the default text are used.
     */
    final String dateKey;
    final DateInfo dateHolder;
    final TextView label;
    final String defaultText;

    DatePickerClickListener(Context context, String dateKey, DateInfo dateHolder, TextView label,String defaultText) {
        this.context = context;
        this.dateKey = dateKey;
        this.dateHolder = dateHolder;
        this.label  = label;
        this.defaultText = defaultText;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dataLayout = inflater.inflate(R.layout.test, null);
        DatePicker datePicker = dataLayout.findViewById(R.id.datePicker12);
        final CheckBox checkBox = dataLayout.findViewById(R.id.pick_check);
        final TextView nameView = dataLayout.findViewById(R.id.pick_name);

        // With a key, the box starts checked when the holder's status string is shorter than six
        // characters.
        if (dateKey != null) {
            if (dateHolder.getStatus().length() < 6) {
                checkBox.setChecked(true);
            }
            calendar = dateHolder.getCalendar();
        }

        ViewGroup dateLayout;
        // The group to hide is found by child index inside the DatePicker's own view tree, so it
        // depends on the platform's picker layout.
        ViewGroup calendarLayout = (ViewGroup) datePicker.getChildAt(0);

        // the view nesting inside DatePicker differs before API 11
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dateLayout = (ViewGroup) ((ViewGroup) calendarLayout.getChildAt(0)).getChildAt(2);

        } else
            dateLayout = (ViewGroup) calendarLayout.getChildAt(2);


        DatePicker.OnDateChangedListener changedListener = new DateChangeListener(this, checkBox, nameView);


        checkBox.setOnCheckedChangeListener(new DateCheckListener(this, datePicker, dateLayout, nameView));
        // init must run before pick so that pick reads the seeded date rather than the picker's
        // default.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), changedListener);
        // Writes the starting date into the holder once, so the holder holds a value even if the
        // user changes nothing.
        pick(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), checkBox.isChecked(), nameView);

        // Replaces the text that pick just set.
        nameView.setText(dateKey == null ? "" : defaultText);

        if (checkBox.isChecked()) {
            try {
                dateLayout.setVisibility(View.GONE);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {

            try {
                dateLayout.setVisibility(View.VISIBLE);

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dataLayout);
        AlertDialog alertDialog = builder.create();

        // Both buttons share one listener object, which can reach the holder through this class.
        final DialogInterface.OnClickListener myClickListener = new DateDialogClickListener(this);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok), myClickListener);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), myClickListener);

        alertDialog.show();


    }

    /**
     * Reads a picked date into dateHolder, without its year when noYear, and shows it in text.
     */
    void pick(int year, int month, int day, boolean noYear, TextView text) {
        // Calendar months are zero-based, hence month + 1. Example: year 2020, month 0, day 5
        // gives "2020-01-05", or "0000-01-05" when noYear is set.
        text.setText(dateHolder.parseDate(String.format(java.util.Locale.US, "%04d-%02d-%02d", noYear ? 0 : year, month + 1, day)));
    }
}
