/*
 * Holds a view group and its layout params and adds them to the service's window manager through
 * wm whenever run executes, on whichever thread runs it.
 */
package com.galnotec.vid_lite;

import android.view.ViewGroup;
import android.view.WindowManager;

class AddViewRunnable implements Runnable
{
    final AlarmService service;
    final ViewGroup group;
    final WindowManager.LayoutParams params;
    AddViewRunnable(AlarmService service, ViewGroup group, WindowManager.LayoutParams params)
    {
        this.service = service;
        this.group = group;
        this.params = params;
    }

    @Override
    public void run()
    {
        service.wm.addView(group, params);
    }
}
