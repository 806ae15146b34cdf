/*
 * Opens the event screen for a contact from the alarm overlay. It copies the bundle's identifiers
 * into an intent, runs the pending teardown, and starts a task stack whose back step leads to the
 * contact list.
 */
package com.galnotec.vid_lite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.app.TaskStackBuilder;

class ContactOpenClickListener implements View.OnClickListener {

    final AlarmService service;
    final Bundle args;
    final Handler handler;
    final Runnable action;

    ContactOpenClickListener(AlarmService s, Bundle bundle, Handler newHandler, Runnable runnable) {
        service = s;
        args = bundle;
        handler = newHandler;
        action = runnable;
    }

    @Override
    public void onClick(View view) {
        Intent clickIntent = new Intent(service.appContext, ContactEvents.class);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The bundle key "lookup" is sent on as the extra "lookUp".
        clickIntent.putExtra("from",args.getString("from"))
                .putExtra("lookUp",args.getString("lookup"))
                .putExtra("union",args.getString("union"));
        // For sources containing "cont" the lookup string must parse as a long; otherwise
        // NumberFormatException is thrown before the teardown runs.
        if (args.getString("from").contains("cont"))
            clickIntent.putExtra("id",Long.valueOf(args.getString("lookup")));
        // run the pending cleanup right away
        handler.removeCallbacks(action);
        handler.post(action);
        // Stack order is ContactManager's declared parents, then ContactManager, then
        // ContactEvents on top, so going back from ContactEvents returns to ContactManager.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(service.appContext);
        stackBuilder.addParentStack(ContactManager.class);
        stackBuilder.addNextIntent(new Intent(service.appContext, ContactManager.class));
        stackBuilder.addNextIntent(clickIntent);
        stackBuilder.startActivities();
    }

}
