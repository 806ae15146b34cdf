/*
 * Finishes a contact load. It optionally refreshes reminders, saves the list, asks the widget to
 * redraw now, books a wake-up alarm for the next midnight, and then empties the list.
 */
package com.galnotec.vid_lite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;

class WidgetUpdateTask implements Runnable {

    final ContactManager.ContactLoadTask host;
    final ArrayList items;

    WidgetUpdateTask(ContactManager.ContactLoadTask host, ArrayList contacts) {
        this.host = host;
        items = contacts;
    }

    @Override
    public void run() {
        if (host.manager.updatingReminders) {
            host.manager.updateReminders(items);
        }
        host.manager.saveList(items);
        Intent refreshWidgets = new Intent(host.manager.context, MyWidgetB.class)
                .setAction("APPWIDGET_UPDATE");
        host.manager.sendBroadcast(refreshWidgets);

        AlarmManager am = (AlarmManager) host.manager.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            Intent intent = new Intent(host.manager.context, MyWidgetB.class);
            intent.setAction("ACTION_UPDATE");
            // Request code 111 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each run,
            // so setting the alarm replaces the previous one instead of adding another.
            PendingIntent pi = PendingIntent.getBroadcast(host.manager.context, 111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            // Only hour and minute are reset, so at 14:37:12 the alarm lands on 00:00:12 the next
            // day.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }

        // This is the list object passed in, so anyone else holding it sees it emptied too.
        items.clear();
    }

}
