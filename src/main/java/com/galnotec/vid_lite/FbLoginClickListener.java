/*
 * Performs the same steps as FbLoginCallback.onSuccess: it turns on showFB, clears the friends
 * request and opens WebActivity_FB for friends. It then closes the dialog it was built with.
 */
package com.galnotec.vid_lite;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

class FbLoginClickListener implements View.OnClickListener {

    final ContactManager manager;
    final AlertDialog dialog;


    FbLoginClickListener(ContactManager obj, AlertDialog dialogObj) {
        manager = obj;
        dialog = dialogObj;
    }

    @Override
    public void onClick(View view) {

        manager.showFB = true;
        manager.adCounter = 3;

        if (!manager.prefs.getBoolean("showFB", false)) {
            manager.prefs.edit().putBoolean("showFB", true).apply();
        }
        manager.fbFriendsRequested = false;
        Intent wIntent = new Intent(manager.context, WebActivity_FB.class);
        wIntent.setAction("friends");
        manager.startActivity(wIntent);
        manager.overridePendingTransition(R.anim.sample_anim_in, R.anim.sample_anim_out);
        // The dialog is dismissed after the new activity has been started.
        dialog.dismiss();
    }
}
