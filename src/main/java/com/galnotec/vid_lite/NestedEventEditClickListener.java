/*
 * Opens the event dialog to edit a row added by NewRowOkListener, reaching the adder through
 * row.holder.parent.adder. The row group's tag gives the type and start value, and
 * NestedEventEditOkListener applies the result.
 */
package com.galnotec.vid_lite;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class NestedEventEditClickListener implements View.OnClickListener {
    final NewRowOkListener row;

    NestedEventEditClickListener(NewRowOkListener row) {
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.row.holder.parent.adder.context);
        String[] tag = (String[]) this.row.group.getTag();
        // tag[2] must be numeric. The detail view's text, which NewRowOkListener set to the title,
        // seeds the dialog's title field.
        Object[] views = ContactEvents.buildEventDialogView(this.row.holder.parent.adder.context, this.row.holder.parent.adder.eventTypes, -1, Integer.parseInt(tag[2]), tag[1], this.row.detailView.getText().toString());
        View result = (View) views[0];
        NestedEventEditOkListener okListener = new NestedEventEditOkListener(this, views, tag);
        alertDialog.setTitle(this.row.holder.parent.adder.resources.getString(R.string.selectAccountLabel) + " " + this.row.holder.parent.adder.resources.getString(R.string.str_EventChoise));
        alertDialog.setView(result);
        alertDialog.setPositiveButton(R.string.str_OkButton, okListener);
        alertDialog.setNegativeButton(R.string.str_cancel, null);
        alertDialog.create();
        alertDialog.show();
    }
}
