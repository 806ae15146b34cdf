/*
 * A task for the widget update service that saves pending preference edits, then fires a
 * PendingIntent with code 0 and the given progress under "progress". Send failures are printed and
 * ignored.
 */
package com.galnotec.vid_lite;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

class ServiceCommitSender implements Runnable {
    final SharedPreferences.Editor editor;
    final PendingIntent pendingIntent;
    final int progress;
    final MyWidgetB.UpdateServiceB service;

    ServiceCommitSender(MyWidgetB.UpdateServiceB owner, SharedPreferences.Editor editor, PendingIntent pendingIntent, int progress) {
        this.service = owner;
        this.editor = editor;
        this.pendingIntent = pendingIntent;
        this.progress = progress;
    }

    @Override
    public void run() {
        // commit() writes synchronously, so the values are stored before the receiver is told.
        this.editor.commit();
        try {
            this.pendingIntent.send(this.service.ctx, 0, new Intent().putExtra("progress", this.progress));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
