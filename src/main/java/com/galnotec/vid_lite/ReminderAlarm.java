package com.galnotec.vid_lite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * One reminder alarm. Creating it with a bundle sets the alarm; the same class is the manifest's
 * receiver, which hands a fired alarm to AlarmService and a finished boot to AlarmBoot. intId is
 * both the alarm's request code and the "intId" that AlarmService reads.
 */
public class ReminderAlarm extends BroadcastReceiver {

    static final String ACTION = "com.galnotec.vid_lite.REMINDER";

    public ReminderAlarm() {
    }

    ReminderAlarm(Context context, Bundle b, int intId, long triggerAtMillis) {
        Intent intent = new Intent(context, ReminderAlarm.class).setAction(ACTION).putExtra("MyReminderBundle", b);
        PendingIntent pi = PendingIntent.getBroadcast(context, intId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
    }

    /**
     * Cancels the alarm set under intId; false when there is none.
     */
    static boolean cancel(Context context, int intId) {
        Intent intent = new Intent(context, ReminderAlarm.class).setAction(ACTION);
        PendingIntent pi = PendingIntent.getBroadcast(context, intId, intent, PendingIntent.FLAG_NO_CREATE);
        if (pi == null) return false;
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
        pi.cancel();
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmBoot.enqueueAlarmWork(context, intent);
        } else if (ACTION.equals(intent.getAction())) {
            AlarmService.enqueueAlarm(context, intent);
        }
    }
}
