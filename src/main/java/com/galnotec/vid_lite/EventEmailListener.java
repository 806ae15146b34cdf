/*
 * Starts a send intent for a feedback mail about one event and logs the action. The subject is
 * made of the app name, event name, device model and Android release.
 */
package com.galnotec.vid_lite;

import android.content.Intent;
import android.os.Build;
import android.view.View;

class EventEmailListener implements View.OnClickListener {

    final ContactEvents events;
    final String eventName;

    EventEmailListener(ContactEvents eventObj, String name) {
        events = eventObj;
        eventName = name;
    }

    @Override
    public void onClick(View view) {
        String model = Build.MODEL;
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // This MIME type limits the chooser to apps that handle mail messages.
        emailIntent.setType("message/rfc822");
        String[] recipients = {"feedback@mail.example"};

        String subject = eventName;
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        String mdl = "(" + Build.VERSION.RELEASE + ")";
        // Subject format is app/event/model(release); for example, event Birthday on release 12
        // gives <app>/Birthday/<model>(12).
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, events.getString(R.string.app_name) + "/" + subject + "/" + model + mdl);
        // A new StatsTracker is created for each click.
        StatsTracker mAnLogger = new StatsTracker(events.context);
        mAnLogger.logEventWithParams("Event_menu", "email", null, null);
        events.startActivity(emailIntent);
    }
}
