/*
 * Opens the event-type dialog for the ContactAdder's date field. It passes the dialog's controls
 * to EventChoiceConfirmListener, which writes the result back on OK; cancel changes nothing.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

class SelectAccountClickListener implements View.OnClickListener {

    final ContactAdder adder;

    SelectAccountClickListener (ContactAdder obj){
        adder = obj;
    }

    @Override
    public void onClick(View v) {
        // The default type is always 3 here, without the fallback to 0 that AddEntryChoiceListener
        // applies when 3 is already used.
        final Object[] views = ContactEvents.buildEventDialogView(adder.context, adder.eventTypes, -1, 3, null,"");
        View view = (View) views[0];
        DialogInterface.OnClickListener dConfirm = new EventChoiceConfirmListener(this, views);
        AlertDialog.Builder builderD = new AlertDialog.Builder(adder.context);
        builderD.setTitle(adder.resources.getString(R.string.selectAccountLabel) + " " + adder.resources.getString(R.string.str_EventChoise));
        builderD.setView(view);
        builderD.setPositiveButton(R.string.str_OkButton, dConfirm);
        builderD.setNegativeButton(R.string.str_cancel, null);
        // The built controls array is shared with dConfirm, so OK reads the values left in this
        // dialog's views.
        AlertDialog dialog = builderD.create();
        dialog.show();
    }
}
