package com.galnotec.vid_lite;

import android.util.Log;
import android.widget.Toast;

class BackupCompleteListener implements StateChangeCallback {
    final BackupClickListener owner;

    BackupCompleteListener(BackupClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(boolean complete) {
        // The folder picker opens only when the state reports complete, else the failure is told.
        // The log line is written either way.
        if (complete) owner.activity.openFolderPicker();
        else Toast.makeText(owner.activity, R.string.msg_not_saved, Toast.LENGTH_LONG).show();
        Log.d("--complete--:", owner.activity.backUpManager.backupKeys + "<>" + owner.activity.backUpManager.enabled);
    }
}
