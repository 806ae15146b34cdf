/*
 * Starts the events screen's Facebook share with a value fixed when the listener is created.
 */
package com.galnotec.vid_lite;

import android.view.View;

class FbShareClickListener implements View.OnClickListener {
    final ContactEvents events;
    final String value;

    FbShareClickListener(ContactEvents events, String value) {
        this.events = events;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        this.events.shareToFacebook(this.value);
    }
}
