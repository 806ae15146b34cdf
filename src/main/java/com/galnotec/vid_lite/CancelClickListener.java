/*
 * Handles the Cancel button of the contact adder. It deletes the temporary avatar file if there is
 * one, then closes the screen through the adder's back-press handling.
 */
package com.galnotec.vid_lite;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ContactAdder adder;

    CancelClickListener(ContactAdder adder) {
        this.adder = adder;
    }

    @Override
    public void onClick(View v) {
        // Remove temp file with avatar
        if (adder.tempAvatarFile != null && adder.tempAvatarFile.exists())
            adder.tempAvatarFile.delete();

        // Closing activity
        adder.onBackPressed();
    }
}
