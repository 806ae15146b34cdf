/*
 * Reacts to the three widget option checkboxes, told apart by identity. Each one stores its
 * setting in the widget preferences and refreshes the matching part of the preview. Any other
 * button changes nothing beyond the log line.
 */
package com.galnotec.vid_lite;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

class WidgetCheckListener implements CompoundButton.OnCheckedChangeListener {

    final WidgetSet widgets;
    final CheckBox ageBox;
    final CheckBox reminderBox;
    final CheckBox beforeBox;

    WidgetCheckListener(WidgetSet wSet, CheckBox showAgeBox, CheckBox showReminderBox, CheckBox showBeforeBox) {
        widgets = wSet;
        ageBox = showAgeBox;
        reminderBox = showReminderBox;
        beforeBox = showBeforeBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("--onCheckedChanged--:",buttonView+"<>"+isChecked);
        int newVisibility;

        if (buttonView == ageBox) {
            widgets.prefs.edit().putBoolean("showAge",isChecked).apply();
            widgets.updateAgeVisibility();
        }

        if (buttonView == reminderBox) {
            widgets.updateReminderVisibility();
            widgets.prefs.edit().putBoolean("showReminder",isChecked).apply();
            // INVISIBLE hides the picture while keeping its space in the layout.
            newVisibility = isChecked ? View.VISIBLE : View.INVISIBLE;
            widgets.findViewById(R.id.wPicL).setVisibility(newVisibility);
        }
        if (buttonView == beforeBox) {
            widgets.prefs.edit().putBoolean("showBefore",isChecked).apply();
            // The before count is read from the preview label and must be decimal text, or
            // Integer.valueOf throws.
            String n = (String)((TextView)widgets.findViewById(R.id.wbefore_N)).getText();
            widgets.setBeforeStyle(Integer.valueOf(n));
        }
    }
}
