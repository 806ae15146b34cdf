/*
 * Opens the event dialog for the add-contact screen's main event field, seeded from the clicked
 * view's tag and the label text. EventPickerOkListener writes the choice back.
 */
package com.galnotec.vid_lite;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class EventPickerClickListener implements View.OnClickListener {
    final ContactAdder adder;

    EventPickerClickListener(ContactAdder adder) {
        this.adder = adder;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.adder.context);
        // The clicked view's tag must be a String array with a numeric type at index 2, or
        // parseInt throws.
        String[] tag = (String[]) v.getTag();
        // The label view's current text seeds the dialog's title field.
        Object[] views = ContactEvents.buildEventDialogView(this.adder.context, this.adder.eventTypes, -1, Integer.parseInt(tag[2]), tag[1], this.adder.labelView.getText().toString());
        View result = (View) views[0];
        EventPickerOkListener okListener = new EventPickerOkListener(this, views, tag);
        alertDialog.setTitle(this.adder.resources.getString(R.string.selectAccountLabel) + " " + this.adder.resources.getString(R.string.str_EventChoise));
        alertDialog.setView(result);
        alertDialog.setPositiveButton(R.string.str_OkButton, okListener);
        alertDialog.setNegativeButton(R.string.str_cancel, null);
        alertDialog.create();
        alertDialog.show();
    }
}
