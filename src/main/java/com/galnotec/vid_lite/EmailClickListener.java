/*
 * Opens a support e-mail draft and logs the menu event. The subject carries the app name, app
 * version, device model and OS release. If no app can handle the send intent, a toast says so.
 */
package com.galnotec.vid_lite;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

// Support e-mail click handler
class EmailClickListener implements View.OnClickListener {
    final ContactManager manager;
    final String appVersion;

    EmailClickListener(ContactManager manager, String versionName) {
        this.manager = manager;
        this.appVersion = versionName;
    }

    @Override
    public void onClick(View v) {
        // Compose email
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type marks the intent as an e-mail message, so mail apps are the ones
        // offered to handle it.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
        // The subject has the form <app name>/<version>/<model>(<release>).
        i.putExtra(Intent.EXTRA_SUBJECT, manager.getString(R.string.app_name)
                +"/"+ appVersion +"/"+ Build.MODEL +"("+ Build.VERSION.RELEASE +")");

        new StatsTracker(manager.context).logEventWithParams("Main_menu", "email", null, null);

        // Without an e-mail app nothing can take the message: say so instead of failing.
        try {
            manager.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(manager, R.string.msg_Other_app, Toast.LENGTH_LONG).show();
        }
    }
}
