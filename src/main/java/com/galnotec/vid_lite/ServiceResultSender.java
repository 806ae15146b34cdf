/*
 * A service task that sends an empty Intent through a PendingIntent with code 0 when the service's
 * contentChanged and canNotify are both true.
 */
package com.galnotec.vid_lite;

import android.app.PendingIntent;
import android.content.Intent;

class ServiceResultSender implements Runnable {
    final MyWidgetB.UpdateServiceB service;
    final PendingIntent pendingIntent;

    ServiceResultSender(MyWidgetB.UpdateServiceB owner, PendingIntent pendingIntent) {
        this.service = owner;
        this.pendingIntent = pendingIntent;
    }

    @Override
    public void run() {
        if (this.service.contentChanged && this.service.canNotify) {
            try {
                // Unlike ServiceCommitSender, which also uses code 0, this task adds no "progress"
                // extra and commits nothing.
                this.pendingIntent.send(this.service.ctx, 0, new Intent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
