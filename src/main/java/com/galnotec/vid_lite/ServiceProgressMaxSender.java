/*
 * A service task that reports the maximum progress through a PendingIntent with code 1, but only
 * when the service's contentChanged and canNotify are both true.
 */
package com.galnotec.vid_lite;

import android.app.PendingIntent;
import android.content.Intent;

class ServiceProgressMaxSender implements Runnable {
    final MyWidgetB.UpdateServiceB service;
    final PendingIntent pendingIntent;

    ServiceProgressMaxSender(MyWidgetB.UpdateServiceB owner, PendingIntent pendingIntent) {
        this.service = owner;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public void run() {
        if (this.service.contentChanged && this.service.canNotify) {
            try {
                // progressMax is read when the task runs, not when it is built, so the service's
                // latest value is sent.
                this.pendingIntent.send(this.service.ctx, 1, new Intent().putExtra("progress", this.service.progressMax));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
