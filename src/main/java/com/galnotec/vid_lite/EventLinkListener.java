/*
 * Dialog button handler that opens the stored link in a viewing app and logs it on the positive
 * button, or dismisses on the negative button.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class EventLinkListener implements DialogInterface.OnClickListener {

    final String url;
    final ContactEvents events;

    EventLinkListener(ContactEvents contactEventsObj, String link) {
        events = contactEventsObj;
        url = link;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // url is parsed as given, and the system picks the handling app from its scheme.
                intent.setData(Uri.parse(url));
                events.startActivity(intent);
                StatsTracker mAnLogger = new StatsTracker(events.context);
                mAnLogger.logEventWithParams("Event_menu", "PRESENT_GO", null, null);
                break;
            // Any other button, such as neutral, does nothing.
            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.dismiss();
                break;
        }
    }
}
