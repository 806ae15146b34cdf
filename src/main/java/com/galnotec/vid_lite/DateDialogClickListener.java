package com.galnotec.vid_lite;

import android.content.DialogInterface;

/**
 * OK puts the picked date into the label: its text shown as dateHolder formats it, its tag as
 * stored ("yyyy-MM-dd", or "MM-dd" without a year).
 */
class DateDialogClickListener implements DialogInterface.OnClickListener {
    final DatePickerClickListener picker;

    DateDialogClickListener(DatePickerClickListener picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE && !picker.dateHolder.getStatus().contentEquals("No date")) {
            picker.label.setText(picker.dateHolder.parseDate(picker.dateHolder.getStatus()));
            picker.label.setTag(picker.dateHolder.getStatus());
        }
        dialog.dismiss();
    }
}
