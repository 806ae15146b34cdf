/*
 * Menu item handler that marks ContactManager as having asked for Facebook friends, logs the
 * choice and closes the menu dialog.
 */
package com.galnotec.vid_lite;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class FbFriendsMenuListener implements View.OnClickListener {

    final ContactManager manager;
    final AlertDialog dialog;

    FbFriendsMenuListener(ContactManager obj,AlertDialog dialogObj){
        manager = obj;
        dialog = dialogObj;
    }

    @Override
    public void onClick(View view) {
        // FbLoginCallback clears this flag on cancel, error and success.
        manager.fbFriendsRequested = true;
        StatsTracker analyticsLogger = new StatsTracker(manager.context);
        analyticsLogger.logEventWithParams("Main_menu", "FB_friends", null, null);
        dialog.dismiss();

    }
}
