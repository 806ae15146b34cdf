/*
 * Runs as a started service that watches the contacts table and turns contact changes into widget
 * update broadcasts to MyWidgetB. onCreate registers the inner observer and onDestroy unregisters
 * it. The observer sends an update at once when more than 120000 ms have passed since its last
 * immediate update. A change that comes sooner sets a one-shot alarm that sends the same broadcast
 * when that window ends. onStartCommand returns START_STICKY, and onBind returns null, so the
 * service only works when started.
 */
package com.galnotec.vid_lite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

public class ContactWatcher extends Service {
    /**
     * Stays null if registration in onCreate throws, which is why onDestroy checks it before
     * unregistering.
     */
    private  ContactChangeObserver observer = null;
    @Override
    public void onCreate() {
        super.onCreate();
        try {

            // A Handler made with no arguments binds to the looper of the thread running onCreate,
            // so onChange callbacks are delivered on that thread.
            observer = new ContactChangeObserver(new Handler());
            // With notifyForDescendants false, only notifications on the contacts URI itself or
            // its ancestors reach the observer, not ones on rows beneath it.
            getApplication().getContentResolver().
                    registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, observer);

        } catch (Exception e)

        {
            e.printStackTrace();

        }
    }

    @Override
    public void onDestroy() {
        if (observer!= null){
            // Unregistering stops the content resolver from calling back into an observer whose
            // service has ended.
            getContentResolver().unregisterContentObserver(observer);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags,startId);
        // START_STICKY asks the system to recreate the service after it is killed, so the observer
        // is registered again in onCreate.
        return START_STICKY;
    }
    @Override
    public boolean onUnbind(Intent intent){
        return super.onUnbind(intent);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    public class ContactChangeObserver extends ContentObserver {
        /**
         * Length of the throttle window, 120000 ms (two minutes).
         */
        long intervalMillis = 120_000;
        /**
         * Starting at 0 makes the first change always update at once, since the current time minus
         * 0 exceeds 120000.
         */
        long lastUpdateTime = 0;
                /**
                 * This initializer runs when the observer is constructed, so it needs the outer
                 * service's context to be ready by then.
                 */
                AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        public ContactChangeObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            // The older callback is forwarded so that both callback forms share the same throttle
            // check.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {

          // Example: with the last update at t=1000000, a change at t=1050000 gives 50000, which
          // is not above 120000, so an alarm is set for 1120000. A change at t=1130000 gives
          // 130000, which updates at once.
          if (System.currentTimeMillis() - lastUpdateTime > intervalMillis) {
                Intent serviceIntent = new Intent(getApplicationContext(), MyWidgetB.UpdateServiceB.class);
                // Stops any running MyWidgetB.UpdateServiceB before the update broadcast goes out.
                stopService(serviceIntent);
                sendBroadcast(new Intent(getApplicationContext(), MyWidgetB.class)
                        .setAction("ACTION_UPDATE"));

              // Only this branch resets the timestamp, so the window is measured from the last
              // immediate update, not from the last change.
              lastUpdateTime = System.currentTimeMillis();
            }
            else {
              // a change within the interval: defer the update with an alarm. Every change inside
              // the window sets it again.
                  // Same request code and FLAG_UPDATE_CURRENT give an equal PendingIntent each
                  // time. set() then replaces the earlier alarm, so at most one deferred update is
                  // pending, due at lastUpdateTime + 120000 ms. RTC does not wake the device.
                  PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                          new Intent(getApplicationContext(), MyWidgetB.class).setAction("ACTION_UPDATE"),
                          PendingIntent.FLAG_UPDATE_CURRENT);
              // The alarm's broadcast goes straight to MyWidgetB and does not pass through
              // onChange, so it leaves lastUpdateTime unchanged.
              alarmManager.set(AlarmManager.RTC, lastUpdateTime+intervalMillis,
                      alarmIntent);
          }
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true means changes this observer's own code reports are delivered to it as
            // well.
            return true;
        }
    }
}
