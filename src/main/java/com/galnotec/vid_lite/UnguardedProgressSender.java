/*
 * A service task that sends its progress value through a PendingIntent with code 2 every time it
 * runs, without the contentChanged and canNotify checks ServiceProgressNotifier makes.
 */
package com.galnotec.vid_lite;

import android.app.PendingIntent;
import android.content.Intent;

class UnguardedProgressSender implements Runnable {
    final MyWidgetB.UpdateServiceB service;
    final PendingIntent pendingIntent;
    final int progress;

    UnguardedProgressSender(MyWidgetB.UpdateServiceB owner, PendingIntent pendingIntent, int progress) {
        this.service = owner;
        this.pendingIntent = pendingIntent;
        this.progress = progress;
    }

    @Override
    public void run() {
        try {
            // Send failures are printed and otherwise ignored.
            this.pendingIntent.send(this.service.ctx, 2, new Intent().putExtra("progress", this.progress));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
