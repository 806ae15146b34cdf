/*
 * Leaves the phone list screen: the click shows the ad container again, steps the view animator
 * back one view, and closes the phone cursor it was built with, if there is one.
 */
package com.galnotec.vid_lite;

import android.database.Cursor;
import android.view.View;

class CloseCursorClickListener implements View.OnClickListener {
    final ContactEvents events;
    final Cursor phoneCursor;

    CloseCursorClickListener(ContactEvents contactEvents, Cursor cursor) {
        events = contactEvents;
        phoneCursor = cursor;
    }

    @Override
    public void onClick(View v) {
        events.adContainer.setVisibility(View.VISIBLE);
        events.viewAnimator.showPrevious(); // return to the previous view
        if (phoneCursor != null)
            phoneCursor.close();
    }
}
