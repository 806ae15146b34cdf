/*
 * Opens the event dialog to edit an existing event row on the add-contact screen. The row group's
 * tag supplies the type and start value, and the name view supplies the current title.
 * buildEventDialogView returns the dialog view together with its inner widgets, which
 * EventEditOkListener reads back when OK is pressed.
 */
package com.galnotec.vid_lite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

class EventEditClickListener implements View.OnClickListener {
    final ContactAdder adder;
    final ViewGroup group;
    final TextView detailView;
    final TextView nameView;

    EventEditClickListener(ContactAdder adder, ViewGroup group, TextView nameView, TextView detailView) {
        this.adder = adder;
        this.group = group;
        this.nameView = nameView;
        this.detailView = detailView;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.adder.context);
        // The group's tag must be a String array: index 1 holds the value the dialog starts from
        // and index 2 a numeric event type, otherwise parseInt throws.
        String[] tag = (String[]) group.getTag();
        Object[] views = ContactEvents.buildEventDialogView(this.adder.context, this.adder.eventTypes, -1, Integer.parseInt(tag[2]), tag[1], nameView.getText().toString());
        // views[0] is the whole dialog body. The other slots are the value view, type spinner and
        // title field that the OK listener reads.
        View result = (View) views[0];
        EventEditOkListener okListener = new EventEditOkListener(this, views, tag);
        alertDialog.setTitle(this.adder.resources.getString(R.string.selectAccountLabel) + " " + this.adder.resources.getString(R.string.str_EventChoise));
        alertDialog.setView(result);
        alertDialog.setPositiveButton(R.string.str_OkButton, okListener);
        alertDialog.setNegativeButton(R.string.str_cancel, null);
        alertDialog.create();
        alertDialog.show();
    }
}
