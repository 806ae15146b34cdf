/*
 * Handles one scheduled reminder in the background. It vibrates if enabled, decodes the packed id
 * in the work bundle, and posts a notification that opens the contact's events screen. For some
 * types it also schedules next year's alarm. When the show_alert preference is on and overlay
 * permission is held, it shows a full-screen alert window with sound. onHandleWork drives the flow
 * and stores the photo in contactImage for showAlertWindow to read, clearing it afterwards. View
 * work is posted to a main-looper Handler, and a delayed AlarmStopTask is handed the player, wake
 * lock and root view.
 */
package com.galnotec.vid_lite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.io.IOException;
import java.text.ChoiceFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AlarmService extends JobIntentService {
    WindowManager wm;
    /**
     * Both wm and alarmWindow are filled in showAlertWindow, and only when the overlay is shown.
     */
    ViewGroup alarmWindow;
    private Resources resources;

    Context appContext;
    public AlarmService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * All work for this service is queued under the fixed job id 1003, and JobIntentService hands
     * each intent in turn to onHandleWork on a background thread.
     */
    static void enqueueAlarm(Context context, Intent work) {
        enqueueWork(context, AlarmService.class, 1003, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent workintent) {
        Calendar cal = Calendar.getInstance();

        // showAlertWindow reads appContext, so it may only run after this assignment.
        appContext = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        if (prefs.getBoolean("vibra", true)) {
            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern begins with a 0 ms delay, then alternates on and off times in
            // milliseconds. Repeat index -1 plays it once, which is 7000 ms in total.
            long[] pattern = {0, // "IMMEDIATE"
                    500, 500, 500, 500, 500, 500, // "SHORT"
                    1000, 500, 1000, 500, 1000
            };
            v.vibrate(pattern, -1);
        }

        Bitmap mbitmap; // event contact image bitmap
        resources = this.getResources();

        // An intent with no action carries no reminder, so handling ends here, before the bundle
        // is read.
        if (workintent.getAction() == null) {
            this.stopSelf();
            return;
        }

        int contact_type, id;
        // The MyReminderBundle extra must be present, and every value below is read from it.
        Bundle b = workintent.getBundleExtra("MyReminderBundle");
        id = b.getInt("intId");
        // intId packs the type and note id as type*10000 + note. For example, 30042 gives idnote
        // 42 and contact_type 3. idnote then serves as both the notification id and the
        // PendingIntent request code.
        int idnote = id % 10000;
        contact_type = (id - idnote) / 10000;

        // notifType is passed as the notification priority, and any type above 10000 is set to 1.
        int notifType = contact_type;
        if (contact_type > 10000)
            notifType = 1;

        String event_contactPrefix = b.getString("FName") + " " + b.getString("LName")
                + " - ";

        // The text is the event, then the BNow date in "dd MMMM, E" form, then beforeDays followed
        // by its plural label from formatDaysLabel.
        String event_contactSufix = b.getString("Event") + " - "
                + new SimpleDateFormat("dd MMMM, E", Locale.getDefault()).format(((Calendar) b.getSerializable("BNow")).getTime())
                + ", " + b.getLong("beforeDays", 0) + " "
                + formatDaysLabel(b.getLong("beforeDays", 0));


        AvatarLoader avatarLoader = new AvatarLoader(
                appContext);
        // The photo is looked up from the from, lookup and union extras. A null result falls back
        // to the bundled placeholder, so contactImage is non-null from here on.
        contactImage = avatarLoader.loadPhoto(
                b.getString("from", ""),
                b.getString("lookup"), b.getString("union"));

        if (contactImage ==null)
            contactImage = BitmapFactory.decodeResource(resources, R.drawable.unknoun);
        int height = getResources().getDimensionPixelSize(
                android.R.dimen.notification_large_icon_height);
        int width = getResources().getDimensionPixelSize(
                android.R.dimen.notification_large_icon_width);
        // Only the copy is scaled to the platform's large-icon size, so the overlay still gets the
        // full-size contactImage.
        mbitmap = Bitmap.createScaledBitmap(contactImage, width, height, false);

        Intent intent = new Intent(appContext, ContactEvents.class);
        intent.putExtra("from", b.getString("from"));
        intent.putExtra("lookUp", b.getString("lookup"));
        intent.putExtra("union", b.getString("union"));

        // When from contains "cont", lookup must hold a numeric id, which is passed as a long. A
        // non-numeric value throws NumberFormatException here.
        if (b.getString("from")!=null && b.getString("from").contains("cont"))
            intent.putExtra("id",  Long.valueOf (b.getString("lookup")));

        // The stack places ContactManager beneath ContactEvents, so pressing Back from the opened
        // contact returns to the manager.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(appContext);

        stackBuilder.addParentStack(ContactManager.class);
        stackBuilder.addNextIntent(new Intent(appContext, ContactManager.class));
        stackBuilder.addNextIntent(intent);
        // The notification id as request code gives each notification its own PendingIntent, so
        // each opens its own contact.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(idnote,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Build notification

        NotificationManager m_NotificationManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String Sound_name = "";

        // Sound_name stays empty when PlaySound is off, and an empty value means silence in every
        // check below. Otherwise it defaults to the bundled raw tune as an android.resource URI.
        // It is replaced by the saved Sound_name only when Def_sound is off and a value exists.
        if (prefs.getBoolean("PlaySound", false)) {
            Sound_name = ("android.resource://" + resources.getResourcePackageName(R.raw.hbty)
                    + "/" + R.raw.hbty);// default
            if (!prefs.getBoolean("Def_sound", true)
                    && prefs.getString("Sound_name", null) != null)
                Sound_name = (prefs.getString("Sound_name", null));
        }


        // create channel

        String CHANNEL_ID = "com.galnotec.chennel_1";

// The user-visible name of the channel.
        CharSequence name = "GalnoTec";

        // From Android O on, sound is a channel setting. The channel is created only when absent,
        // so its sound is fixed by the preferences at first creation, and later changes do not
        // reach an existing channel.
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.O&& m_NotificationManager.getNotificationChannel(CHANNEL_ID)==null) {

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            //set sound to mchannel
            if (!prefs.getBoolean("show_alert", false) && !Sound_name.isEmpty()){
                mChannel.setSound(Uri.parse(Sound_name),
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                                .build());
            } else {
                // No sound here, or the overlay plays it: the channel stays silent.
                mChannel.setSound(null, null);
            }

            m_NotificationManager.createNotificationChannel(mChannel);
        }




        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext, CHANNEL_ID);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setSmallIcon(R.drawable.ic_notif);
        mBuilder.setLargeIcon(mbitmap);
        mBuilder.setContentTitle(event_contactPrefix);
        mBuilder.setContentText((CharSequence) event_contactSufix);
        mBuilder.setTicker(event_contactPrefix + event_contactSufix);
        mBuilder.setAutoCancel(true);
        mBuilder.setCategory(Notification.CATEGORY_EVENT);
        mBuilder.setPriority(notifType);


        // Types below 10000 repeat yearly. A ReminderAlarm is built with the same bundle and
        // packed id, timed one year after cal, which was read at the start of this method.
        if (contact_type < 10000) {

            cal.add(Calendar.YEAR, 1);
            ReminderAlarm ca = new ReminderAlarm(appContext, b,
                    b.getInt("intId"), cal.getTimeInMillis());

        }
        // Before O, the sound goes on the notification itself, under the same rule as the channel:
        // only when the overlay is off and a sound is set.
        if (!prefs.getBoolean("show_alert", false) && !Sound_name.isEmpty() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            mBuilder.setSound(Uri.parse(Sound_name));

        // Event/Contact ID
        if (m_NotificationManager != null) {
            m_NotificationManager.notify(idnote,
                    mBuilder.build());
        }

        // The overlay permission check exists only from Android M, so on earlier versions canDraw
        // stays true.
        boolean canDraw = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            canDraw = Settings.canDrawOverlays(appContext);
        }

        new StatsTracker(appContext).logEventWithParams("Notification", "SHOW", "Id : "+idnote+";window:"+(prefs.getBoolean("show_alert", false) && canDraw),null);
        // The overlay needs both the preference and the permission, and the logged window value
        // records that same condition.
        if (prefs.getBoolean("show_alert", false) && canDraw) {
            showAlertWindow(b,Sound_name);
        }


        // By now showAlertWindow has already put the photo on its ImageView, and the next work
        // item loads its own.
        contactImage=null;

    }

    // shows the alarm overlay window
    private void showAlertWindow(Bundle b, String Sound_name) {

        // The alert's content all comes from b, and Sound_name is played at once. contactImage
        // must already be set by onHandleWork.
        wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        PowerManager pm = (PowerManager) appContext
                .getSystemService(Context.POWER_SERVICE);

        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. The 60000 ms timeout
        // releases the lock after one minute.
        int conflags = PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP;

        PowerManager.WakeLock wl = pm.newWakeLock(conflags, "galnotec:WakeClock");
        wl.acquire(60000);// 1min

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext);

        // Only the exact value "Light" selects the light style, and anything else, including the
        // default, uses dark. The ContextThemeWrapper applies that style to the inflated views.
        int theme = prefs.getString("theme", "Dark").contentEquals("Light") ? R.style.AppCompatLight
                : R.style.AppCompatDark;

        // Inflate the layout from an xml file
        LayoutInflater inflater = (LayoutInflater) new ContextThemeWrapper(
                appContext, theme).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so root is the view given both to the window
        // manager and to AlarmStopTask.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.alarm_view, null);
        alarmWindow = root.findViewById(R.id.alarm_win);

        // get and set the views
        TextView age = alarmWindow.findViewById(R.id.alert_age);
        TextView beforeView = alarmWindow.findViewById(R.id.alert_before);
        TextView beforeLabel = alarmWindow.findViewById(R.id.alert_before_days);
        TextView date = alarmWindow.findViewById(R.id.alert_date);
        TextView event = alarmWindow.findViewById(R.id.alert_event);
        TextView lastNameView = alarmWindow.findViewById(R.id.contLN);
        TextView firstNameView = alarmWindow.findViewById(R.id.contFN);
        TextView ageLabel = alarmWindow.findViewById(R.id.alert_age_txt);
        final ImageView image = alarmWindow.findViewById(R.id.new_contImage);
        ImageView zodImage = alarmWindow.findViewById(R.id.new_zodImage);
        TextView zodName = alarmWindow.findViewById(R.id.new_zodName);
        ImageView eastImage = alarmWindow.findViewById(R.id.new_eastImage);
        TextView eastName = alarmWindow.findViewById(R.id.new_eastName);


        image.setImageBitmap(contactImage);
        ageLabel.setText(R.string.str_Anniver);
        // Only type 3 is labelled as an age, and only type 3 shows the astrology rows below.
        if (b.getInt("type") == 3) {
            ageLabel.setText(R.string.str_Age);
        }


        // All four astrology views start hidden, and each is shown only when its own data and
        // preferences allow it.
        zodImage.setVisibility(View.GONE);
        zodName.setVisibility(View.GONE);
        eastImage.setVisibility(View.GONE);
        eastName.setVisibility(View.GONE);
        int zodiac = 0;
        // zodImage may be stored as a string or as an int. The string is parsed first. A missing
        // or non-numeric string throws NumberFormatException and falls back to the int extra,
        // whose default 0 keeps the image hidden.
        try {  zodiac= Integer.valueOf (b.getString("zodImage"));}
        catch (NumberFormatException nfe) {
            zodiac = b.getInt("zodImage", 0);}


        if (b.getInt("type") == 3
                && prefs.getBoolean("showAstro", true)
                && zodiac != 0) {
            zodImage.setVisibility(View.VISIBLE);
            zodImage.setImageResource(zodiac);

        }
        String zod_name = b.getString("zodName");


        if (b.getInt("type") == 3
                && zod_name != null
                && prefs.getBoolean("showAstroname", true)
                && !zod_name.contentEquals("")) {
            zodName.setVisibility(View.VISIBLE);
            zodName.setText(zod_name);
        }

        // The eastern sign is computed here from BDate rather than read from the bundle.
        DateInfo dateInfo= new DateInfo(appContext);
        dateInfo.parseDate(b.getString("BDate"));
        String[] eastSign=dateInfo.getNextBirthdaySign();
        // From their use here: eastSign[0] is an image resource id, [1] the name, [2] the text
        // placed before the name, [3] a color resource id.
        if ((b.getInt("type") == 3)
                && prefs.getBoolean("showAstro", true)
                && !eastSign[0].contentEquals("")) {
            eastImage.setVisibility(View.VISIBLE);
            // On M and later the theme-aware getColor is used, and the older call before that.
            int colorId = Integer.valueOf (eastSign[3]);
            int color=0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                color  = this.getResources().getColor(colorId, this.getTheme());
            else
                color =  this.getResources().getColor(colorId);

            Bitmap eastBitmap =tintResource(Integer.valueOf (eastSign[0]),color);
            eastImage.setImageBitmap(eastBitmap);
        }

        String eastSignName = eastSign[1];
        if (b.getInt("type") == 3
                && prefs.getBoolean("showAstroname", true)
                && !eastSignName.contentEquals("")) {
            eastName.setVisibility(View.VISIBLE);
            eastName.setText(eastSign[2].concat(" ").concat(eastSignName));
        }



        date.setText(new SimpleDateFormat("dd MMMM, E", Locale.getDefault()).format(((Calendar) b.getSerializable("BNow")).getTime()));
        age.setText(b.getString("age"));
        // The count and its plural label go into separate views. The label comes from
        // formatDaysLabel for the same number.
        long days = b.getLong("beforeDays");
        String t = formatDaysLabel(days);

        beforeView.setText(String.valueOf(days));

        beforeLabel.setText(t);
        event.setText(b.getString("Event"));
        // LName must be present, and an empty value hides the last-name view.
        if (b.getString("LName").contentEquals(""))
            lastNameView.setVisibility(View.GONE);
        else
            lastNameView.setText(b.getString("LName"));

        firstNameView.setText(b.getString("FName"));

        Button okButton = alarmWindow.findViewById(R.id.button_alert_OK);
        // A Sound_name containing "://" is loaded as a URI, as the default android.resource value
        // is. Any other value is loaded as a file path. Load errors are only printed, and start is
        // still called.
        final MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            if (Sound_name.contains("://"))
                mp.setDataSource(appContext, Uri.parse(Sound_name));
            else
                mp.setDataSource(Sound_name);
            mp.prepare();
            mp.setLooping(false);
        } catch (IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mp.start();

        // The handler uses the main looper because this method runs on the service's background
        // thread. The stop task is posted for 30 seconds, and both buttons receive the same
        // handler and runnable.
        final Handler h = new Handler(appContext.getMainLooper());
        final Runnable r = new AlarmStopTask(this,mp,wl,root);
        h.postDelayed(r, 30 * 1000);

        Button openButton = alarmWindow.findViewById(R.id.button_VID);
        openButton.setOnClickListener(new ContactOpenClickListener(this,b,h,r));
        okButton.setOnClickListener(new RunNowClickListener(this, h,r));

        WindowManager.LayoutParams params;
        // O and later require TYPE_APPLICATION_OVERLAY for app overlays, while older versions use
        // TYPE_SYSTEM_ALERT.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // These flags show the alert over the lock screen, dismiss a non-secure keyguard, hide the
        // status bar and keep the screen on while the window is up.
        params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // The window fills the screen.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A transparent format lets any area the layout leaves undrawn show what lies beneath.
        params.format = PixelFormat.TRANSPARENT;
        params.gravity = Gravity.CENTER;
        // Adding the view is posted to the same main-looper handler, so it runs on the UI thread
        // ahead of the 30-second stop task.
        AddViewRunnable addView = new AddViewRunnable(this,root,params);
        h.post(addView);

    }

    /**
     * Returns a new ARGB_8888 bitmap of a drawable resource with tintColor painted over it.
     * SRC_ATOP colours only where the source has alpha, so the shape and transparent areas stay
     * while the colour changes.
     */
    public Bitmap tintResource(int sourceResource, int tintColor) {
        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
// load the original Bitmap
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(),
                sourceResource);
// Create a mutable empty bitmap
        Bitmap mutableBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
// get a canvas to paint over the bitmap
        Canvas canvas = new Canvas(mutableBitmap);
// paint over the colored areas
        Paint p = new Paint();
        p.setColorFilter(new PorterDuffColorFilter(tintColor,
                PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(sourceBitmap, 0, 0, p);

        return mutableBitmap;
    }


    /**
     * The photo handed from onHandleWork to showAlertWindow. It is set for each work item and
     * cleared at the end of onHandleWork.
     */
    Bitmap contactImage;

    /**
     * Chooses the plural form for a day count through the choice_days ChoiceFormat pattern, keyed
     * on the last digit. Counts whose tens digit is 1 are keyed as 0. For 12: k=2, k1=1, x=1, so k
     * becomes 0. For 23: k=3, x=2, so 3 is kept. The result begins with a space, and resources
     * must already be set, as onHandleWork does first.
     */
    private String formatDaysLabel(long days) {
        int k = (int) (days % 10);
        int k1 = (int) ((days - k) / 10);
        int x = k1 - (k1 - k1 % 10);
        if (x == 1)
            k = 0;

        MessageFormat form = new MessageFormat(" {0}");
        String cformat = resources.getString(R.string.choice_days);
        form.setFormatByArgumentIndex(0, new ChoiceFormat(cformat));
        Object[] args = {k};
        return form.format(args);
    }

}
