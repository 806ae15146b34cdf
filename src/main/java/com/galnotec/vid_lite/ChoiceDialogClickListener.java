/*
 * Passes the item picked in ChoiceDialogOpener's list to the event dialog, then closes the list.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;

class ChoiceDialogClickListener implements DialogInterface.OnClickListener {
    final ChoiceDialogOpener request;

    ChoiceDialogClickListener(ChoiceDialogOpener request) {
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface choiceDialog, int which) {
        // The picked index goes first, followed by the opener's kind, title and value.
        this.request.events.showEventDialog(which, this.request.kind, this.request.title, this.request.value);
        choiceDialog.dismiss();
    }
}
