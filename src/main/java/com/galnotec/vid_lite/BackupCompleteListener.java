package com.galnotec.vid_lite;

import android.util.Log;

class BackupCompleteListener implements StateChangeCallback {
    final BackupClickListener owner;

    BackupCompleteListener(BackupClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(boolean complete) {
        // The folder picker opens only when the state reports complete. The log line is written
        // either way.
        if (complete) owner.activity.openFolderPicker();
        Log.d("--complete--:", owner.activity.backUpManager.backupKeys + "<>" + owner.activity.backUpManager.enabled);
    }
}
