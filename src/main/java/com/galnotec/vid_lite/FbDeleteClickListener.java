/*
 * On click, clears the manager's social data under "FB", then dismisses the dialog this listener
 * was built with.
 */
package com.galnotec.vid_lite;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class FbDeleteClickListener implements View.OnClickListener {

    final ContactManager manager;
    final AlertDialog dialog;

    FbDeleteClickListener(ContactManager obj, AlertDialog dialogObj) {
        manager = obj;
        dialog = dialogObj;
    }

    @Override
    public void onClick(View view) {

        manager.clearSocialData("FB");
        dialog.dismiss();
    }
}
