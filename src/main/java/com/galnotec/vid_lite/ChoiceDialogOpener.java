/*
 * Opens a list dialog of deleteStrings entries for one event row, titled with the row's value.
 * ChoiceDialogClickListener passes the chosen index on with this row's kind, title and value.
 */
package com.galnotec.vid_lite;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class ChoiceDialogOpener implements View.OnClickListener {
    final ContactEvents events;
    final int kind;
    final String title;
    final String value;

    ChoiceDialogOpener(ContactEvents events, String value, int kind, String title) {
        this.events = events;
        this.value = value;
        this.kind = kind;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this.events.context);
        choiceDialog.setTitle(this.value);
        // For kind 3 when from contains "soc", only deleteStrings[2] is offered, so picking it
        // reports index 0 rather than 2.
        choiceDialog.setItems((this.events.from.contains("soc") && this.kind == 3) ? new String[]{this.events.deleteStrings[2]} : this.events.deleteStrings, new ChoiceDialogClickListener(this));
        choiceDialog.create().show();
    }
}
