/*
 * Makes a click run a handler task now: pending posts of it are removed, then it is posted once
 * for the handler's next turn.
 */
package com.galnotec.vid_lite;

import android.os.Handler;
import android.view.View;

class RunNowClickListener implements View.OnClickListener {

    final AlarmService service;
    final Handler handler;
    final Runnable action;

    RunNowClickListener(AlarmService s, Handler newHandler, Runnable runnable) {
        service = s;
        handler = newHandler;
        action = runnable;
    }

    @Override
    public void onClick(View v) {
        // Removing first keeps an earlier delayed post from running the task a second time later.
        handler.removeCallbacks(action);
        handler.post(action);
    }

}
