/*
 * A service task that sends a progress value, fixed when the task is built, through a
 * PendingIntent with code 2. It does nothing unless the service's contentChanged and canNotify are
 * both true.
 */
package com.galnotec.vid_lite;

import android.app.PendingIntent;
import android.content.Intent;

class ServiceProgressNotifier implements Runnable {
    final PendingIntent pendingIntent;
    final int progress;
    final MyWidgetB.UpdateServiceB service;

    ServiceProgressNotifier(MyWidgetB.UpdateServiceB owner, PendingIntent pendingIntent, int progress) {
        this.service = owner;
        this.pendingIntent = pendingIntent;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (this.service.contentChanged && this.service.canNotify) {
            try {
                // Any send failure, such as a cancelled PendingIntent, is printed and dropped.
                this.pendingIntent.send(this.service.ctx, 2, new Intent().putExtra("progress", this.progress));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
