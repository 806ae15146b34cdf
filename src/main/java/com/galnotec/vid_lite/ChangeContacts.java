package com.galnotec.vid_lite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.util.Calendar;

/**
 * Sets, replaces or cancels the reminder alarms of one event. Extra "tag" is 1 for a new
 * reminder, 0 for a changed one and -1 to cancel. The reminder falls "before" (BEFORE_NOM units of
 * BEFORE_TYPE) ahead of the event's next occurrence at TIME, and again every EVERY_NOM units of
 * EVERY_TYPE until the event. The first alarm has intId EV_TYPE * 10000 + note and AlarmService
 * books it again a year later; the k-th repeat has (10000 + k) * 10000 + note and is not booked
 * again. note is EV_ID modulo 10000, the notification's id.
 */
public class ChangeContacts extends JobIntentService {

    /**
     * The time units of BEFORE_TYPE and EVERY_TYPE: hours, days, weeks, months.
     */
    static final int[] UNITS = {Calendar.HOUR_OF_DAY, Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH};

    static void enqueueChangeWork(Context context, Intent intent) {
        enqueueWork(context, ChangeContacts.class, 1002, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        int tag = intent.getIntExtra("tag", 1);
        int note = Math.floorMod(intent.getIntExtra("EV_ID", 0), 10000);
        if (tag != 1) {
            for (int type = 0; type < 10; type++) ReminderAlarm.cancel(this, type * 10000 + note);
            for (int k = 1; ReminderAlarm.cancel(this, (10000 + k) * 10000 + note); k++) ;
        }
        if (tag != -1) schedule(intent, note);
    }

    private void schedule(Intent intent, int note) {
        String date = intent.getStringExtra("DATE");
        String[] time = intent.getStringExtra("TIME").split(":");
        int evType = intent.getIntExtra("EV_TYPE", 0);
        Calendar now = Calendar.getInstance();
        Calendar event = Calendar.getInstance();
        event.clear();
        event.set(now.get(Calendar.YEAR), Integer.parseInt(date.substring(date.length() - 5, date.length() - 3)) - 1,
                Integer.parseInt(date.substring(date.length() - 2)), Integer.parseInt(time[0]), Integer.parseInt(time[1]));
        if (event.before(now)) event.add(Calendar.YEAR, 1);
        Calendar first = (Calendar) event.clone();
        first.add(UNITS[intent.getIntExtra("BEFORE_TYPE", 1)], -intent.getIntExtra("BEFORE_NOM", 0));
        if (!first.after(now)) {
            event.add(Calendar.YEAR, 1);
            first.add(Calendar.YEAR, 1);
        }

        DateInfo dateInfo = new DateInfo(this);
        dateInfo.parseDate(date);
        String[] zodiac = dateInfo.getZodiacInfo();
        Bundle b = new Bundle();
        b.putString("FName", intent.getStringExtra("FName"));
        b.putString("LName", intent.getStringExtra("LName") == null ? "" : intent.getStringExtra("LName"));
        b.putString("Event", intent.getStringExtra("LABEL"));
        b.putSerializable("BNow", event);
        b.putString("from", intent.getStringExtra("from"));
        b.putString("lookup", intent.getStringExtra("lookup"));
        b.putString("union", intent.getStringExtra("union"));
        b.putInt("type", evType);
        b.putString("zodImage", zodiac[0]);
        b.putString("zodName", zodiac[1]);
        b.putString("BDate", date);
        // getYears is the age at the next birthday from today; the event may lie a year later.
        Calendar nextBirthday = Calendar.getInstance();
        nextBirthday.add(Calendar.DATE, Integer.parseInt(dateInfo.getDaysLeft()));
        int age = dateInfo.getYears() + event.get(Calendar.YEAR) - nextBirthday.get(Calendar.YEAR);
        b.putString("age", dateInfo.getYears() < 0 ? "--" : String.valueOf(age));

        int everyNom = intent.getIntExtra("EVERY_NOM", 0);
        int everyUnit = UNITS[intent.getIntExtra("EVERY_TYPE", 0)];
        Calendar at = (Calendar) first.clone();
        for (int k = 0; !at.after(event); k++) {
            if (at.after(now)) {
                int intId = (k == 0 ? evType : 10000 + k) * 10000 + note;
                Bundle alarm = new Bundle(b);
                alarm.putInt("intId", intId);
                alarm.putLong("beforeDays", Math.round((event.getTimeInMillis() - at.getTimeInMillis()) / 86400000.0));
                new ReminderAlarm(this, alarm, intId, at.getTimeInMillis());
            }
            if (everyNom <= 0) break;
            at.add(everyUnit, everyNom);
        }
    }
}
