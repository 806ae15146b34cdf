/*
 * Acts on the save target picked in the dialog by comparing its label with the string resources.
 * Contacts and the app name each dismiss the dialog and post their own save task. Cancel only
 * dismisses the dialog.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;
import android.os.Handler;

// Handler for Save options
class SaveOptionListener implements DialogInterface.OnClickListener {
    final SaveClickListener owner;
    final String[] options;

    SaveOptionListener(SaveClickListener owner, String[] options) {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The Handler binds to the looper of the thread that runs this click, so each posted task
        // runs after this callback returns.
        Handler mhandler = new Handler();
        String final_string = options[which];

        // Create Contact
        if (final_string.equals(owner.adder.getString(R.string.str_Contacts))) {
            dialog.dismiss();
            mhandler.post(new SaveToContactsRunnable(this));
        }
        // Import to app
        if (final_string.equals(owner.adder.getString(R.string.app_name))) {
            dialog.dismiss();
            mhandler.post(new SaveEntryRunnable(this));
        }

        // Do nothing
        if (final_string.equals(owner.adder.getString(R.string.str_cancel)))
            dialog.dismiss();
    }
}
