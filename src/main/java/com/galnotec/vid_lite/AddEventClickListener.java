/*
 * Handles the add-event button by opening a blank event dialog when adding is allowed, and
 * otherwise showing an alert about the event limit.
 */
package com.galnotec.vid_lite;

import android.view.View;

class AddEventClickListener implements View.OnClickListener {
    final ContactEvents events;

    AddEventClickListener(ContactEvents events) {
        this.events = events;
    }

    @Override
    public void onClick(View v) {
        // Adding is allowed when eventCount is below 1 or "more_events" is true. With one event
        // and no flag, the alert is shown.
        if (this.events.eventCount < 1 || this.events.prefs.getBoolean("more_events", false)) {
            this.events.showEventDialog(-1, 3, null, "");
        } else {
            this.events.alertHelper.createAlert(this.events.getString(R.string.str_Add) + " " + this.events.getString(R.string.str_EventChoise).toLowerCase(), this.events.getString(R.string.msg_2event) + " " + this.events.getString(R.string.str_BuyMoreEvents)).show();
        }
    }
}
