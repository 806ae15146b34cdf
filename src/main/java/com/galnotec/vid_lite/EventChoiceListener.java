/*
 * Writes each item's new checked state from a multi-choice dialog into ContactEvents' selected
 * array, at the clicked index.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;

class EventChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final ContactEvents events;

    EventChoiceListener(ContactEvents contactevents) {
        events = contactevents;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i, boolean flag) {
        events.selected[i] = flag;
    }
}
