/*
 * Tears down a running alarm: stops the player if it is still playing, releases the wake lock and
 * the player, then takes the overlay view off the service's window manager.
 */
package com.galnotec.vid_lite;

import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.ViewGroup;

class AlarmStopTask implements Runnable {

    final MediaPlayer player;
    final PowerManager.WakeLock wakeLock;
    final AlarmService service;
    final ViewGroup overlay;

    AlarmStopTask(AlarmService s, MediaPlayer p, PowerManager.WakeLock lock, ViewGroup vg) {
        service = s;
        player = p;
        wakeLock = lock;
        overlay = vg;
    }

    @Override
    public void run() {
        // Stopping is skipped when nothing is playing; the releases and the view removal happen
        // either way.
        if (player.isPlaying()) {
            player.stop();
        }
        wakeLock.release();
        player.release();
        service.wm.removeView(overlay);
    }

}
