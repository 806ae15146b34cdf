/*
 * Opens the messaging app with an "sms:" intent to the given number. The contact's first name goes
 * in as the message text, under both the standard text extra and "sms_body", and the number goes
 * under "address".
 */
package com.galnotec.vid_lite;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class SmsShareClickListener implements View.OnClickListener {
    final ContactEvents events;
    final String address;

    SmsShareClickListener(ContactEvents contactEvents, String phone) {
        events = contactEvents;
        address = phone;
    }

    @Override
    public void onClick(View v) {
        final Intent msgIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + address));
        msgIntent.putExtra(Intent.EXTRA_TEXT, events.firstName);
        msgIntent.putExtra("sms_body", events.firstName);
        msgIntent.putExtra("address", address);
        events.startActivity(msgIntent);
    }
}
