/*
 * Home-screen widget that lists upcoming contact events. onReceive turns update broadcasts and the
 * widget's own button actions into JobIntentService work, and UpdateServiceB.onHandleWork then
 * pages through the cached list, redraws from it, or rebuilds it. A rebuild merges a
 * contacts-provider event cursor with rows from a local contacts database and an events database.
 * It sorts them, adds month header rows and flattens everything into the "com.vdates.LIST"
 * preferences, which loadEvents reads back. updateWidget renders entries into RemoteViews; since
 * state sits in instance fields, onHandleWork must set ctx, prefs, listPrefs and appWidgetManager
 * before updateWidget or loadEvents run.
 */
package com.galnotec.vid_lite;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.TaskStackBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Only onEnabled and onReceive add behaviour to the base provider. All drawing happens in
 * UpdateServiceB, whose onHandleWork runs on a background thread rather than in the receiver
 * callback.
 */
public class MyWidgetB extends AppWidgetProvider {

    @Override
    public void onDeleted(final Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

    }

    /**
     * Runs when the first instance of this widget is placed. On API 24 and later it schedules
     * ContactWatcherJob unless a pending job with id 999 already exists, so enabling again does
     * not schedule a second copy. Older versions start the ContactWatcher service directly.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        new StatsTracker(context).logScreen("WIDGET");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler mJobScheduler = context.getSystemService(JobScheduler.class);
            for (JobInfo jobInfo : mJobScheduler.getAllPendingJobs()) {
                // the contact watcher job is already scheduled
                if (jobInfo.getId() == 999) {
                    return;
                }
            }
            ContactWatcherJob.schedule(context);

        }else {
            context.startService(new Intent(context, ContactWatcher.class));
        }

    }

    /**
     * super.onReceive runs first, so the base class still dispatches the lifecycle callbacks such
     * as onEnabled before any work is queued.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Forwards every action containing the update action, which includes
        // "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS" sent on resize, and every action
        // outside the "android.appwidget" namespace, such as "com.galnotec.appwidget.arrow.down",
        // "appwidget.action.APPWIDGET", "ACTION_UPDATE" and "contentChanged". Deleted, enabled and
        // disabled broadcasts are not forwarded.
        if (intent.getAction().contains(AppWidgetManager.ACTION_APPWIDGET_UPDATE) || !intent.getAction().contains("android.appwidget")) {
            UpdateServiceB.startUpdate(context, intent);
        }

    }

    /**
     * Redrawing is done by UpdateServiceB, queued from onReceive for the same broadcast, so this
     * override adds nothing to the base class.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

    }


    /**
     * JobIntentService that does all widget work on a worker thread. Its fields are working state
     * shared by onHandleWork, updateWidget and loadEvents. onHandleWork reassigns the context,
     * preference and manager fields for every intent but never resets eventList, widgetsExist,
     * contentChanged or canNotify, so values left by one intent are still set when the same
     * instance handles the next.
     */
    public static class UpdateServiceB extends JobIntentService {
        /**
         * Holds the stored "size" of the cached list, which counts month header rows, until
         * updateWidget replaces it with the number of entries in eventList.
         */
        int eventCount;
        ContactsDatabaseHelper contactsDbHelper;
        EventsDbHelper eventsDbHelper;
        SQLiteDatabase contactsDb;
        SQLiteDatabase eventsDb;
        Cursor contactsCursor;
        Cursor vkCursor;
        Cursor fbCursor;
        Cursor okCursor;
        Cursor mmCursor;
        Cursor nickCursor;
        Cursor detailCursor;

        Cursor dataCursor;

        /**
         * Scratch values for the event being built during a rebuild; each pass assigns them before
         * putting them into a row map.
         */
        String lastName, firstName, middleName, nick, lookUpKey, age, eventName,
                eventType, date;
        String prefix = "";
        String suffix = "";
        /**
         * "1" when EventsDB marks any matching row with REMINDER "1", otherwise "0"; reset before
         * every provider event.
         */
        String reminder = "0";
        Context ctx;

        SharedPreferences prefs;

        AppWidgetManager appWidgetManager;
        int[] ids;

        /**
         * Entries that updateWidget draws, without month headers. Null until loaded lazily through
         * loadEvents or filled during a rebuild.
         */
        ArrayList<HashMap<String, String>> eventList;
        DisplayMetrics metrics;

        AvatarLoader avatarLoader;

        /**
         * Number of leading entries whose "before" value equals the first entry's; it decides
         * whether the flipper layout is used.
         */
        int sameBeforeCount;
        SharedPreferences listPrefs;

        /**
         * Set only when at least one widget instance exists; it gates redrawing and the filling of
         * eventList during a rebuild.
         */
        boolean widgetsExist = false;
        /**
         * True when a rebuild was triggered by an action other than an update broadcast, or when
         * the short branch handles "contentChanged". Together with canNotify it decides whether
         * progress and the final commit go through the caller's PendingIntent.
         */
        boolean contentChanged = false;
        /**
         * Created at the start of each rebuild and used to parse "wdate" values: strings of up to
         * six characters go through "MM-dd", longer ones through "yyyy-MM-dd".
         */
        public SimpleDateFormat fullDateFormat;
        public SimpleDateFormat monthDayFormat;

        /**
         * Upper bound for progress, computed before ServiceProgressMaxSender is posted with this
         * service.
         */
        int progressMax;

        /**
         * Cleared when a rebuild gets no PendingIntent from the caller; nothing in this class sets
         * it back to true.
         */
        boolean canNotify = true;
        /**
         * 1 selects the wide layouts and 0 the narrow ones; it is stored per widget as
         * "wsize<id>".
         */
        int widgetSize;

        /**
         * Queues the broadcast intent itself, so onHandleWork sees its action and extras.
         * enqueueWork requires the same job id on every call for this service class, which the
         * constant provides.
         */
        static void startUpdate(Context context, Intent intent) {
            JobIntentService.enqueueWork(context, UpdateServiceB.class, 1000, intent);

        }

        /**
         * Draws the decoded resource through a SRC_ATOP colour filter, which paints tintColor over
         * every non-transparent pixel while keeping each pixel's alpha, so a glyph comes out as a
         * solid shape in the tint colour. The result is a new ARGB_8888 bitmap of the source's
         * size. updateWidget uses it for the arrows, the refresh icon and the eastern sign.
         */
        @SuppressLint("NewApi")
        public Bitmap tintBitmap(int image, int tintColor) {

            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), image);
            Bitmap resultBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint p = new Paint();
            p.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));

            Canvas canvas1 = new Canvas(resultBitmap);
            canvas1.drawBitmap(originalBitmap, 0, 0, p);
            return resultBitmap;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }


        /**
         * Dispatches on the intent's action in three stages. Arrow clicks page through the cache
         * and return. With widgets present, a changed app version clears the cache, and update,
         * refresh and resize actions record the widget size and may show a progress layout.
         * Finally the action and cache state choose between redrawing from the cache, only
         * clearing the "new" flag, or a full rebuild that ends by scheduling the next midnight
         * update.
         */
        @SuppressLint({"SimpleDateFormat", "ApplySharedPref"})
        @Override
        protected void onHandleWork(@NonNull Intent intent) {

            ctx = getApplicationContext();
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            appWidgetManager = AppWidgetManager.getInstance(this);
            // Every placed instance of this provider, empty when none is on the home screen; the
            // arrow and refresh branches fall back to its first element when an intent carries no
            // extras.
            ids = appWidgetManager.getAppWidgetIds(new ComponentName(MyWidgetB.class.getPackage().getName(), MyWidgetB.class.getName()));

            // The cached list: "size", "new" and "upDay", plus, per row, one "<index>_<key>"
            // string for each field and "<index>_keys" holding the comma-joined field names. Index
            // order is display order with month headers included.
            listPrefs = ctx.getSharedPreferences("com.vdates.LIST", Context.MODE_PRIVATE);
            eventCount = listPrefs.getInt("size", 0);
            // A finished rebuild sets "new" to 1 and loadEvents sets it back to 0; while it is
            // non-zero, a trigger that would otherwise rebuild only clears it.
            int newFlag = listPrefs.getInt("new", 0);

            // The midnight alarm sends "ACTION_UPDATE", the refresh button "appwidget.action.APPWIDGET".
            // Clearing newFlag keeps the "new" flag from suppressing the rebuild.
            if (intent.getAction().contains("ACTION_UPDATE") || intent.getAction().equals("appwidget.action.APPWIDGET")) newFlag = 0;

            Log.d("--onHandleWork--:", intent.getAction() + "<>" + newFlag + "<>" + ids.toString());

            // Arrow clicks. ".up" with a positive item jumps straight back to entry 0, not to item
            // - 1. ".down" moves to item + 1 only while that stays below eventCount: with a stored
            // size of 5, a click on item 4 redraws nothing. When eventCount is 0, a ".down" or an
            // ".up" at item 0 does not return and falls through to the branches below.
            if (intent.getAction().contains("com.galnotec.appwidget.arrow")) {
                Bundle extras = intent.getExtras();

                int appWidgetId = 0;
                int item = 0;
                if (extras != null) {
                    // INVALID_APPWIDGET_ID is used when the extras lack a widget id.
                    appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    item = extras.getInt("item", 0);
                }
                else {
                    appWidgetId = ids[0];
                    new StatsTracker(ctx).logEventWithParams("WIDGET", "ARROW",
                            "appWidgetId : " + appWidgetId, null);
                }


                if (intent.getAction().contains(".up") && item > 0) {
                    updateWidget(0, appWidgetId);
                    return;
                }
                if (eventCount > 0) {
                    if (intent.getAction().contains(".down")) {
                        if (item + 1 < eventCount) {
                            updateWidget(item + 1, appWidgetId);
                        }
                    }
                    return;
                }

            }
            // widgetsExist becomes true only here, so every later branch that checks it depends on
            // at least one placed widget.
            if (ids.length > 0) {
                widgetsExist = true;
                int vCode = 0;
                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    vCode = pinfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }

                // A version code that differs from the stored "verCode" wipes the cached list,
                // stores the new code and broadcasts "contentChanged" to this provider. This also
                // happens on the first run, when nothing is stored and the code is not 0.
                // onReceive queues that broadcast as new work, which rebuilds because the list and
                // its "new" flag are now empty, while this run stops without drawing.
                if (vCode != prefs.getInt("verCode", 0)) {
                    listPrefs.edit().clear().commit();
                    prefs.edit().putInt("verCode", vCode).commit();
                    sendBroadcast(new Intent(ctx, MyWidgetB.class).setAction("contentChanged"));
                    stopSelf();
                    return;
                }
                else if (intent.getAction().contains("appwidget.action.APPWIDGET")) {

                    // Matches plain and options update broadcasts as well as the refresh button's
                    // "appwidget.action.APPWIDGET". The progress layout built here is pushed to
                    // every instance unless the action is an options change.
                    RemoteViews updateViews = new RemoteViews(ctx.getPackageName(), R.layout.widget_progress);

                    Bundle extras = intent.getExtras();
                    int appWidgetId = 0;
                    if (extras != null) {
                        appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    }
                    else {
                        appWidgetId = ids[0];
                        new StatsTracker(ctx).logEventWithParams("WIDGET", "action.APPWIDGET", "appWidgetId : " + appWidgetId, null);
                    }

                    // Defaults to 1, the wide size, when this widget has no stored size yet;
                    // replaced below when options are available.
                    widgetSize = prefs.getInt("wsize" + appWidgetId, 1);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        // The launcher's reported minimum width in dp picks the size: 11 to 259
                        // gives the narrow layout 0, and anything else, including 0 when the
                        // option is missing, gives 1. For example 250 dp selects 0 and 320 dp
                        // selects 1.
                        Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
                        if (bundle != null) {
                            int widgetH = prefs.getInt("wheight" + appWidgetId, 0);
                            int newWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                            // Without a max height the photo keeps roundBitmap's default of 85.
                            int maxH = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 85);

                            if (newWidth < 260 && newWidth > 10) widgetSize = 0;
                            else widgetSize = 1;

                            // The "wheight<id>" entry holds the last recorded minimum width, so a
                            // resize is logged only when that width changes. The "heightw<id>"
                            // entry stores the maximum height that roundBitmap uses to size the
                            // photo.
                            if (newWidth != widgetH) {
                                new StatsTracker(ctx).logEventWithParams("WIDGET", "RESIZE", newWidth + ":" + bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT), null);
                            }
                            prefs.edit().putInt("wsize" + appWidgetId, widgetSize).putInt("wheight" + appWidgetId, newWidth).putInt("heightw" + appWidgetId, maxH).commit();
                        }
                    }

                    // Update and refresh actions show the progress layout on all widgets until
                    // updateWidget replaces it; an options change keeps the current content.
                    if (!intent.getAction().contains("OPTIONS")) {
                        appWidgetManager.updateAppWidget(ids, updateViews);
                    }
                }
            }

            Log.d("--onHandleWork-1-:", intent.getAction() + "<>" + eventCount + "<>" + widgetsExist + "<>");
            // Redraw from cache: an update broadcast with a non-empty stored list and widgets
            // present loads the stored rows and draws entry 0 on every widget without rebuilding.
            // A ".down" action that gets here loads the list first and then advances as in the
            // arrow branch.
            if ((intent.getAction().contains("APPWIDGET_UPDATE") && eventCount != 0 && widgetsExist) ||
                    (intent.getAction().contains(".down") && (eventList == null) && eventCount != 0)) {
                Log.d("--onHandleWork-2-:", "");
                // loadEvents(0) reads every stored row, drops month headers and rows of hidden
                // networks, and clears the "new" flag.
                eventList = loadEvents(0);

                if (intent.getAction().contains(".down")) {

                    Bundle extras = intent.getExtras();
                    int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    int item = extras.getInt("item", 0);
                    if (item + 1 < eventList.size()) {
                        updateWidget(item + 1, appWidgetId);
                    }

                }
                else for (int id : ids) {
                    updateWidget(0, id);
                }


            }
            else if ((intent.getAction().contains("APPWIDGET_UPDATE") && eventCount != 0) || newFlag != 0) {
                // Reached by an update broadcast whose stored list is non-empty while no widget
                // exists, or by any other non-rebuilding action while "new" is still set. Only the
                // flag is cleared; a "contentChanged" caller also gets the stored size through its
                // PendingIntent as the "progress" extra.
                listPrefs.edit().putInt("new", 0).commit();
                if (intent.getAction().contains("contentChanged")) {
                    contentChanged = true;
                    PendingIntent pi = intent.getParcelableExtra("pi");
                    try {
                        pi.send(ctx, 0, new Intent().putExtra("progress", listPrefs.getInt("size", 0)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                stopSelf();
            }
            else {

                // Full rebuild. The events are collected into the "com.vdates.LOCAL" prefs,
                // sorted, interleaved with month headers and written to listPrefs. A caller's
                // PendingIntent is taken only for actions other than APPWIDGET_UPDATE. Without
                // one, canNotify is false and every progress post guarded by canNotify is skipped.
                DateInfo di = new DateInfo(ctx);

                PendingIntent pi = null;
                if (!intent.getAction().contains("APPWIDGET_UPDATE")) {
                    contentChanged = true;
                    pi = intent.getParcelableExtra("pi");
                }

                if (pi == null) canNotify = false;

                // Progress and result senders are posted to the main looper, so they run there in
                // posting order while this worker keeps building.
                Handler handler = new Handler(ctx.getMainLooper());

                contactsDbHelper = new ContactsDatabaseHelper(ctx, 4);
                eventsDbHelper = new EventsDbHelper(ctx, 1);

                contactsDb = contactsDbHelper.getReadableDatabase();
                eventsDb = eventsDbHelper.getReadableDatabase();


                avatarLoader = new AvatarLoader(ctx);

                // AvatarLoader.queryEvents supplies the contacts-provider event rows for the first
                // pass below.
                if (avatarLoader.isReady()) {
                    dataCursor = avatarLoader.queryEvents();
                }


                // The five local tables share one projection; the second pass reads LOOKUP and the
                // name fields by column position, so the projection order must stay as it is. The
                // row counts of the four friend tables are saved as "countVK", "countFB",
                // "countOK" and "countMM".
                contactsCursor = contactsDb.query("ContactsVID",
                        new String[]{"ID", "LOOKUP", "FName", "MName", "LName", "PHOTO", "NICK"},
                        null, null, null, null, null);

                vkCursor = contactsDb.query("FriendsVK",
                        new String[]{"ID", "LOOKUP", "FName", "MName", "LName", "PHOTO", "NICK"},
                        null, null, null, null, null);

                prefs.edit().putInt("countVK", vkCursor != null ? vkCursor.getCount() : 0).apply();

                fbCursor = contactsDb.query("FriendsFB",
                        new String[]{"ID", "LOOKUP", "FName", "MName", "LName", "PHOTO", "NICK"},
                        null, null, null, null, null);

                prefs.edit().putInt("countFB", fbCursor != null ? fbCursor.getCount() : 0).apply();

                okCursor = contactsDb.query("FriendsOK",
                        new String[]{"ID", "LOOKUP", "FName", "MName", "LName", "PHOTO", "NICK"},
                        null, null, null, null, null);

                prefs.edit().putInt("countOK", okCursor != null ? okCursor.getCount() : 0).apply();

                mmCursor = contactsDb.query("FriendsMM",
                        new String[]{"ID", "LOOKUP", "FName", "MName", "LName", "PHOTO", "NICK"},
                        null, null, null, null, null);

                prefs.edit().putInt("countMM", mmCursor != null ? mmCursor.getCount() : 0).apply();

                // ls and origin are parallel: the cursor at position n tags its rows with
                // origin[n], so ContactsVID rows become "data" and FriendsVK rows "soc_vk".
                // Reordering one array without the other mislabels the source of every row.
                List<Cursor> ls = new ArrayList<>(Arrays.asList(contactsCursor, vkCursor, fbCursor, okCursor, mmCursor));

                String[] origin = {"data", "soc_vk", "soc_fb", "soc_ok", "soc_mm"};

                // "com.vdates.LOCAL" is a scratch store for the unsorted rows. Clearing it with
                // commit first keeps rows from an earlier, longer rebuild from being read back
                // under reused indexes.
                SharedPreferences localPrefs = ctx.getSharedPreferences("com.vdates.LOCAL", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = localPrefs.edit();

                editor.clear().commit();

                // count is the next scratch index across both passes; sortList pairs each index
                // with its "before" value for sorting.
                int count = 0;

                List<String[]> sortList = new ArrayList<>();

                HashMap<String, String> map = new HashMap<>();

                eventList = new ArrayList<>();

                fullDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                monthDayFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());

                // progressNow rises by one per processed row and keeps rising through the month
                // pass. progressMax is the total of the six cursor counts times 10, divided by 7
                // in integer arithmetic, so 70 rows give 100.
                int progressNow = 0;

                // rough number of progress steps reported to the caller
                progressMax = ((((dataCursor != null ? dataCursor.getCount() : 0) + (vkCursor != null ? vkCursor.getCount() : 0) + (contactsCursor != null ? contactsCursor.getCount() : 0) + (fbCursor != null ? fbCursor.getCount() : 0) + (mmCursor != null ? mmCursor.getCount() : 0) + (okCursor != null ? okCursor.getCount() : 0)) * 10) / 7);
                handler.post(new ServiceProgressMaxSender(this, pi));
                // First pass, one row per contacts-provider event. Column 0 is the contact id and
                // column 1 the lookup value. Rows of one contact must be adjacent for the event
                // count below to cover all of them.
                if (dataCursor != null && dataCursor.moveToFirst()) {

                    long id = 0;
                    int countEvent = 0;
                    do {
                        date = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                        long idData = dataCursor.getLong(0);

                        // Inside a do-while, continue jumps to the moveToNext condition, so an
                        // undated row is skipped but still advances progress.
                        if (di.parseDate(date).contentEquals("No date")) {
                            progressNow++;
                            handler.post(new ServiceProgressNotifier(this, pi, progressNow));
                            continue;
                        }

                        // The row position is saved because the counting loop below moves the
                        // cursor ahead and must restore it.
                        int pos = dataCursor.getPosition();

                        // Resetting countEvent on a new contact id makes the counting loop run
                        // once, at that contact's first dated row.
                        if (id != idData) {
                            id = idData;
                            countEvent = 0;
                        }

                        String fromCont = "cont";
                        // Only the first raw contact's account type is checked. A type containing
                        // ".vk" gives "cont.vk" and one containing ".ok" gives "cont.ok", the
                        // later check winning if both match. Anything else, or no raw contact,
                        // keeps "cont".
                        Cursor cursor = ctx.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                                new String[]{ContactsContract.RawContacts.ACCOUNT_TYPE},
                                ContactsContract.RawContacts.CONTACT_ID + "='" + idData + "'", null, null);
                        if (cursor.moveToFirst()) {
                            if (cursor.getString(0) != null && cursor.getString(0).contains(".vk")) fromCont = "cont.vk";
                            else fromCont = "cont";
                            if (cursor.getString(0) != null && cursor.getString(0).contains(".ok")) fromCont = "cont.ok";
                        }
                        cursor.close();

                        String lookUp = dataCursor.getString(1);

                        // The contact id as text is the key of this contact's provider events in
                        // EventsDB and becomes the row's "id".
                        lookUpKey = String.valueOf(idData);

                        String unionName = "";
                        String fName = "";
                        String mName = "";
                        String lName = "";
                        String nickName = "";
                        String telNumber = "";
                        String mailAddr = "";

                        // Friend rows linked to this contact by LOOKUP. FriendsFB is read first
                        // and sets every field; VK, OK and MM then fill only fields that are still
                        // empty. unionName records each table that matched, in that order, giving
                        // "FBOK" when only FB and OK rows exist.
                        Cursor fbData = contactsDb.query("FriendsFB",
                                new String[]{"FName", "MName", "LName", "NICK", "TELNOMBER", "EMAIL_ADDR"},
                                "LOOKUP = '" + idData + "'", null, null, null, null);
                        Cursor vkData = contactsDb.query("FriendsVK",
                                new String[]{"FName", "MName", "LName", "NICK", "TELNOMBER", "EMAIL_ADDR"},
                                "LOOKUP = '" + idData + "'", null, null, null, null);
                        Cursor okData = contactsDb.query("FriendsOK",
                                new String[]{"FName", "MName", "LName", "NICK", "TELNOMBER", "EMAIL_ADDR"},
                                "LOOKUP = '" + idData + "'", null, null, null, null);
                        Cursor mmData = contactsDb.query("FriendsMM",
                                new String[]{"FName", "MName", "LName", "NICK", "TELNOMBER", "EMAIL_ADDR"},
                                "LOOKUP = '" + idData + "'", null, null, null, null);

                        if (fbData.getCount() > 0) {
                            fbData.moveToFirst();
                            fName = fbData.getString(0);
                            mName = fbData.getString(1) != null ? fbData.getString(1) : "";
                            lName = fbData.getString(2);
                            nickName = fbData.getString(3) != null ? fbData.getString(3) : "";
                            telNumber = fbData.getString(4) != null ? fbData.getString(4) : "";
                            mailAddr = fbData.getString(5) != null ? fbData.getString(5) : "";
                            unionName = "FB";
                        }
                        // the other networks only fill in what is still empty
                        if (vkData.getCount() > 0) {
                            vkData.moveToFirst();
                            unionName += "VK";
                            if (fName.isEmpty()) fName = vkData.getString(0);
                            if (mName.isEmpty()) mName = vkData.getString(1) != null ? vkData.getString(1) : "";
                            if (lName.isEmpty()) lName = vkData.getString(2);
                            if (nickName.isEmpty()) nickName = vkData.getString(3) != null ? vkData.getString(3) : "";
                            if (telNumber.isEmpty()) telNumber = vkData.getString(4) != null ? vkData.getString(4) : "";
                            if (mailAddr.isEmpty()) mailAddr = vkData.getString(5) != null ? vkData.getString(5) : "";
                        }
                        if (okData.getCount() > 0) {
                            okData.moveToFirst();
                            unionName += "OK";
                            if (fName.isEmpty()) fName = okData.getString(0);
                            if (mName.isEmpty()) mName = okData.getString(1) != null ? okData.getString(1) : "";
                            if (lName.isEmpty()) lName = okData.getString(2);
                            if (nickName.isEmpty()) nickName = okData.getString(3) != null ? okData.getString(3) : "";
                            if (telNumber.isEmpty()) telNumber = okData.getString(4) != null ? okData.getString(4) : "";
                            if (mailAddr.isEmpty()) mailAddr = okData.getString(5) != null ? okData.getString(5) : "";
                        }
                        if (mmData.getCount() > 0) {
                            mmData.moveToFirst();
                            unionName += "MM";
                            if (fName.isEmpty()) fName = mmData.getString(0);
                            if (mName.isEmpty()) mName = mmData.getString(1) != null ? mmData.getString(1) : "";
                            if (lName.isEmpty()) lName = mmData.getString(2);
                            if (nickName.isEmpty()) nickName = mmData.getString(3) != null ? mmData.getString(3) : "";
                            if (telNumber.isEmpty() && mmData.getString(4) != null) telNumber = mmData.getString(4);
                            if (mailAddr.isEmpty() && mmData.getString(5) != null) mailAddr = mmData.getString(5);
                        }
                        fbData.close();
                        okData.close();
                        vkData.close();
                        mmData.close();

                        // A non-null nickname from the provider wins. Otherwise the friend rows'
                        // nickname is used, also when reading the column throws.
                        nickCursor = avatarLoader.queryNickname(idData, "");
                        if (nickCursor.moveToFirst()) {
                            try {
                                nick = nickCursor.getString(0) != null ? nickCursor.getString(0) : nickName;
                            } catch (Exception ignored) {
                                nick = nickName;
                            }
                        }
                        else nick = nickName;
                        nickCursor.close();

                        // Structured name parts from the provider are preferred, with friend
                        // values as fallback for first, middle and last name. Spacing is built
                        // into the values: prefix "Dr" becomes "Dr ", suffix "Jr" becomes " Jr",
                        // and middle and last names get a leading space, so updateWidget can
                        // concatenate them directly.
                        detailCursor = avatarLoader.queryStructuredName(idData, "");
                        firstName = "";
                        lastName = "";
                        middleName = "";
                        prefix = "";
                        suffix = "";
                        try {

                            if (detailCursor.moveToFirst()) {

                                prefix = detailCursor.getString(detailCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
                                prefix = prefix != null ? prefix + " " : "";

                                suffix = detailCursor.getString(detailCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX));
                                suffix = suffix != null ? " " + suffix : "";

                                firstName = detailCursor.getString(detailCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                firstName = firstName != null ? firstName : fName;

                                lastName = detailCursor.getString(detailCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                lastName = lastName != null ? " " + lastName : lName.isEmpty() ? "" : " " + lName;

                                middleName = detailCursor.getString(detailCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                                middleName = middleName != null ? " " + middleName : mName.isEmpty() ? "" : " " + mName;
                            }

                            // When neither provider nor friends give any name part, or reading the
                            // name fails, column 2 of the event row supplies the first name.
                            if ((firstName + lastName + middleName).contentEquals("")) {
                                firstName = dataCursor.getString(2);
                            }

                        } catch (Exception e) {
                            firstName = dataCursor.getString(2);
                            lastName = "";
                            middleName = "";
                        }

                        detailCursor.close();

                        // count the dated events of this contact once
                        if (countEvent == 0) {
                            // Counts the contact's dated events by walking forward while column 0
                            // keeps the same id, then restores the saved position. Three rows for
                            // one contact, one of them undated, give an nEvent of 2 on each of its
                            // entries.
                            do {

                                if (!di.parseDate(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE))).contentEquals("No date"))
                                    countEvent++;

                                dataCursor.moveToNext();
                            } while (!dataCursor.isAfterLast() && dataCursor.getLong(0) == idData);
                            dataCursor.moveToPosition(pos);
                        }

                        date = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                        eventType = String.valueOf(dataCursor.getInt(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)));
                        // The localized type name is the default label; a custom LABEL from the
                        // row replaces it.
                        eventName = ctx.getString(ContactsContract.CommonDataKinds.Event.getTypeResource(Integer.valueOf(eventType)));
                        String tLabel = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL));
                        if (tLabel != null) eventName = tLabel;

                        // Any EventsDB row for this contact and type with REMINDER "1" marks the
                        // event; every other value, including "2", leaves "0".
                        Cursor c = eventsDb.query("EventsDB",
                                new String[]{"REMINDER"},
                                "LOOKUP = '" + lookUpKey + "' AND EV_TYPE ='" + eventType + "'",
                                null, null, null, null);
                        reminder = "0";
                        if (c != null && c.moveToFirst()) {
                            do {
                                if (c.getString(0).contentEquals("1")) reminder = "1";
                            } while (c.moveToNext());
                        }
                        c.close();

                        Cursor cc = eventsDb.query("EventsDB",
                                new String[]{"DATE", "EV_TYPE"},
                                "LOOKUP = '" + lookUpKey + "'",
                                null, null, null, null);

                        // a birthday without a year may take the full date stored for the linked friend
                        if (eventType.contentEquals("3") && !unionName.contentEquals(""))
                            do {
                                // For a birthday (type 3) of a contact linked to a friend, a date
                                // shorter than eight characters, as when no year is stored, is
                                // replaced by the first type 3 date stored in EventsDB under the
                                // contact id. Calling moveToNext from before the first row makes
                                // the scan start at the first row, and an empty cursor ends it at
                                // once.
                                if (cc.moveToNext() && cc.getInt(1) == 3 && date.length() < 8) {
                                    date = cc.getString(0);
                                    break;
                                }
                            } while (!cc.isAfterLast());
                        cc.close();

                        // parseDate returns the display date or "No date". getYears, getStatus,
                        // getDaysLeft and the zodiac getters take no arguments and are read right
                        // after it, so they describe the date just parsed.
                        date = di.parseDate(date);
                        int y = di.getYears();
                        age = y < 0 ? "--" : String.valueOf(y);

                        // "wdate" keeps the getStatus value, which the month pass parses as
                        // "MM-dd" or "yyyy-MM-dd" and which EventsDB reminder rows use as DATE;
                        // "date" is replaced there by a formatted string.
                        map.put("date", date);
                        map.put("wdate", di.getStatus());
                        map.put("type", eventType);
                        map.put("event", eventName);

                        map.put("Fname", firstName);
                        map.put("Mname", middleName);
                        map.put("Lname", lastName);
                        map.put("Pref", prefix);
                        map.put("Suff", suffix);

                        map.put("Nick", nick);
                        map.put("id", lookUpKey);
                        map.put("age", age);
                        map.put("before", di.getDaysLeft());
                        map.put("lookUp", lookUp);
                        map.put("from", fromCont);
                        // Only birthdays get zodiac keys. "zod" and "east_res" hold resource ids
                        // as text and "east_col" a colour resource id, all read back by
                        // updateWidget. Other events lack these keys, which updateWidget treats as
                        // no sign.
                        if (eventType.contentEquals("3")) {
                            String[] zStr = di.getZodiacInfo();
                            String[] eastZodiacSign = di.getNextBirthdaySign();
                            map.put("zod", zStr[0]);
                            map.put("zod_name", zStr[1]);

                            map.put("east_res", eastZodiacSign[0]);
                            map.put("east", eastZodiacSign[1]);
                            map.put("east_col", eastZodiacSign[3]);
                            map.put("east_st", eastZodiacSign[2]);
                        }
                        map.put("union", unionName);
                        map.put("rem", reminder);
                        map.put("nEvent", String.valueOf(countEvent));

                        // Flattens the row into the scratch store: with count 3 it writes
                        // "3_date", "3_type" and so on, plus "3_keys" listing those names
                        // comma-joined. The map is then cleared for the next row.
                        StringBuilder keys = new StringBuilder();
                        for (String key : map.keySet()) {

                            editor.putString(count + "_" + key, map.get(key));
                            keys.append(key).append(",");
                        }
                        editor.putString(count + "_keys", keys.substring(0, keys.length() - 1));

                        sortList.add(new String[]{String.valueOf(count), di.getDaysLeft()});
                        map.clear();
                        progressNow++;
                        handler.post(new ServiceProgressNotifier(this, pi, progressNow));
                        count++;
                    } while (dataCursor.moveToNext());
                }

                if (dataCursor != null) dataCursor.close();

                // Second pass, over the five local tables. Only rows whose LOOKUP has at least
                // three characters and begins with a pair found in "OKVKFBMMLO", such as "VK12",
                // are expanded. Each such row advances progress once, however many events it
                // yields.
                for (Cursor cursor : ls) {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            long id = cursor.getLong(cursor.getColumnIndex("ID"));
                            String lookUp = cursor.getString(1);

                            lookUpKey = String.valueOf(id);

                            // ls.indexOf finds this cursor's position, which selects its source
                            // tag from origin.
                            String from = origin[ls.indexOf(cursor)];
                            if (lookUp.length() >= 3 && "OKVKFBMMLO".contains(lookUp.substring(0, 2))) {

                                Cursor c = null;
                                try {
                                    firstName = cursor.getString(2);
                                    firstName = firstName != null ? firstName : "";

                                    lastName = cursor.getString(4);
                                    lastName = lastName != null && !lastName.contentEquals("") ? " " + lastName : "";

                                    middleName = cursor.getString(3);
                                    middleName = middleName != null && !middleName.contentEquals("") ? " " + middleName : "";

                                    nick = cursor.getString(6);
                                    nick = nick != null && !nick.contentEquals("") ? nick : "";
                                    // All EventsDB rows stored under this friend's LOOKUP; each
                                    // dated row that does not repeat the one before it becomes one
                                    // list entry. The three trackers start empty, so a first row
                                    // with non-empty fields is never taken as a repeat.
                                    c = eventsDb.query("EventsDB",
                                            new String[]{"DATE", "LABEL", "EV_TYPE", "REMINDER", "EV_ID"},
                                            "LOOKUP = ?", new String[]{lookUp},
                                            null, null, null);
                                    if (c != null && c.moveToFirst()) {
                                        date = "";
                                        eventName = "";
                                        eventType = "";
                                        do {
                                            // drop duplicated rows of the same event
                                            if (date.contentEquals(c.getString(0)) && eventName.contentEquals(c.getString(1)) && eventType.contentEquals(String.valueOf(c.getInt(2)))) {
                                                // A row equal to the row before it in date, label
                                                // and type is deleted from EventsDB and produces no
                                                // entry: rows A, A, B give entries A and B and
                                                // delete the second A.
                                                eventsDb.delete("EventsDB", "EV_ID=" + c.getInt(4), null);
                                            }
                                            else {
                                                date = c.getString(0);
                                                eventName = c.getString(1);
                                                eventType = String.valueOf(c.getInt(2));
                                                if (eventType.contentEquals("3")) {
                                                    // Birthdays always show the localized type name
                                                    // instead of the stored label.
                                                    eventName = ctx.getString(ContactsContract.CommonDataKinds.Event.getTypeResource(3));
                                                }
                                                String eventDate = di.parseDate(date);
                                                // continue jumps to the moveToNext condition. The
                                                // trackers already hold this undated row, so an
                                                // identical row right after it is deleted as a
                                                // repeat.
                                                if (eventDate.contentEquals("No date")) continue;

                                                int y = di.getYears();
                                                age = y < 0 ? "--" : String.valueOf(y);
                                                map.put("date", eventDate);
                                                map.put("wdate", di.getStatus());
                                                map.put("event", eventName);
                                                map.put("type", eventType);
                                                map.put("Fname", firstName);
                                                map.put("Mname", middleName);
                                                map.put("Lname", lastName);
                                                map.put("Nick", nick);
                                                map.put("id", lookUpKey);
                                                map.put("age", age);
                                                map.put("before", di.getDaysLeft());
                                                map.put("lookUp", lookUp);
                                                map.put("from", from);
                                                if (eventType.contentEquals("3")) {
                                                    String[] zStr = di.getZodiacInfo();
                                                    String[] eastZodiacSign = di.getNextBirthdaySign();
                                                    map.put("zod", zStr[0]);
                                                    map.put("zod_name", zStr[1]);

                                                    map.put("east_res", eastZodiacSign[0]);
                                                    map.put("east", eastZodiacSign[1]);
                                                    map.put("east_col", eastZodiacSign[3]);
                                                    map.put("east_st", eastZodiacSign[2]);
                                                }
                                                // Friend entries have no union, take REMINDER as
                                                // stored, and report as nEvent every row under this
                                                // LOOKUP, undated and repeated rows included.
                                                map.put("union", "");
                                                map.put("rem", c.getString(3));
                                                map.put("nEvent", String.valueOf(c.getCount()));
                                                StringBuilder keys = new StringBuilder();
                                                for (String key : map.keySet()) {
                                                    editor.putString(count + "_" + key, map.get(key));
                                                    keys.append(key).append(",");
                                                }
                                                editor.putString(count + "_keys", keys.substring(0, keys.length() - 1));

                                                sortList.add(new String[]{count + "", di.getDaysLeft()});

                                                map.clear();
                                                count++;

                                            }


                                        } while (c.moveToNext());

                                    }
                                    c.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (c != null) c.close();
                                }
                                // Progress moves once per expanded friend row, not once per event.
                                progressNow++;
                                handler.post(new ServiceProgressNotifier(this, pi, progressNow));
                            }
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) cursor.close();
                }

                // The scratch entries must be committed before they are read back through localPrefs.
                editor.commit();
                // The contacts database is no longer needed; eventsDb stays open for the reminder
                // updates in the month pass.
                if (contactsDb != null) contactsDb.close();

                // Display date made of the day, the full month name and the short weekday in the
                // default locale.
                SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("dd MMMM, E", Locale.getDefault());
                Calendar now = Calendar.getInstance(Locale.getDefault());

                SharedPreferences.Editor listEditor = listPrefs.edit();

                int amountNow = 0;

                // With no rows at all, amountNow stays 0 and the list editor receives no rows.
                if (sortList.size() != 0) {

                    // Orders the {index, before} pairs with StringArrayIdComparator; the scratch
                    // rows are then read back in that order.
                    Collections.sort(sortList, new StringArrayIdComparator(this));

                    ArrayList<HashMap<String, String>> eventListW = new ArrayList<>();
                    for (int i = 0; i < sortList.size(); i++) {
                        HashMap<String, String> map1;
                        map1 = new HashMap<>();
                        String[] numbers = sortList.get(i);
                        // Each scratch row is rebuilt from its "_keys" list; a row without that
                        // entry becomes an empty map.
                        String keys = localPrefs.getString(numbers[0] + "_keys", "");
                        if (!keys.contentEquals(""))
                            for (String key : keys.split(",")) {
                                map1.put(key, localPrefs.getString(numbers[0] + "_" + key, ""));
                            }
                        eventListW.add(i, map1);
                    }
                    // eventList receives the same map objects as eventListW, so the later edits to
                    // "date" and "rem" show up in both. The month headers are inserted into
                    // eventListW only. eventList takes only the rows of the networks that are shown,
                    // as loadEvents gives them.
                    if (widgetsExist) for (HashMap<String, String> row : eventListW) {
                        if (ContactManager.shown(prefs, row.get("from"))) eventList.add(row);
                    }

                    // month header rows, inserted into the list afterwards
                    List<HashMap<String, String>> listM = new ArrayList<>();

                    // thisMonth is the month of the last header added, q counts headers, and
                    // positionList records, for each header, the index in eventListW of the first
                    // row of its month.
                    int thisMonth = -1;
                    int q = 0;
                    int[] positionList = new int[20];
                    for (HashMap<String, String> map1 : eventListW) {

                        // calendarNow is yesterday at 23:55:00.000, so any date from today on is
                        // not before it. With a run at 10:00, an entry dated yesterday moves to
                        // next year while one dated today stays in this year.
                        Calendar calendarDate = Calendar.getInstance(Locale.getDefault());
                        Calendar calendarNow = Calendar.getInstance(Locale.getDefault());
                        calendarNow.set(calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH), calendarDate.get(Calendar.DAY_OF_MONTH) - 1, 23, 55, 0);
                        calendarNow.set(Calendar.MILLISECOND, 0);
                        int thisYear = calendarDate.get(Calendar.YEAR);

                        String wDate = map1.get("wdate");
                        // A parse failure only prints the trace and leaves calendarDate at the
                        // current time; either way the year is then forced to the current one.
                        try {
                            if (wDate.length() <= 6) {
                                calendarDate.setTime(monthDayFormat.parse(wDate));
                            }
                            else {
                                calendarDate.setTime(fullDateFormat.parse(wDate));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        calendarDate.set(Calendar.YEAR, thisYear);

                        map1.remove("date");
                        // move past dates to next year
                        if (calendarDate.before(calendarNow)) {
                            calendarDate.add(Calendar.YEAR, 1);
                        }

                        String strDate = simpleTimeFormat.format(calendarDate.getTime());
                        map1.put("date", strDate);

                        // calendarNow now becomes today at 23:55, the end of the window for
                        // default reminders below.
                        calendarNow.add(Calendar.DATE, 1);

                        try {
                            // fails when the entry has no reminder value
                            map1.get("rem").contentEquals("1");
                        } catch (Exception e) {
                            // The abort posts ServiceResultSender and stops before the list
                            // preferences are written or the midnight alarm is set, so the
                            // previously cached list stays in place.
                            new StatsTracker(ctx).logEventWithParams("Exception", "Widget(get(rem))", "ListSIZE : " + eventListW.size() + " : " + localPrefs.getAll().size() + "<>" + map1.get("from") + "<>" + map1.get("before"), null);
                            handler.post(new ServiceResultSender(this, pi));
                            stopSelf();
                            return;
                        }

                        // Events without an explicit reminder ("1") show "2" while the default
                        // reminder switch "def_rem_sw" is on and "0" otherwise. The code below
                        // then creates, refreshes or withdraws the default reminder through
                        // ChangeContacts and EventsDB.
                        if (!map1.get("rem").contentEquals("1")) {

                            if (prefs.getBoolean("def_rem_sw", false)) map1.put("rem", "2");
                            else map1.put("rem", "0");

                            // Default reminder settings: days before from the string preference
                            // "rem_before_day", time from "rem_time" and "rem_time_min",
                            // defaulting to 0 days at 12:00.
                            int beforDays = Integer.valueOf(prefs.getString("rem_before_day", "0"));
                            int hour = prefs.getInt("rem_time", 12);
                            int minut = prefs.getInt("rem_time_min", 0);

                            ContentValues cv = new ContentValues();
                            // Provider events are stored in EventsDB under the contact id and
                            // friend events under their LOOKUP value, so the key depends on
                            // whether "from" contains "cont".
                            String lookUpKey = map1.get("lookUp");
                            String from = map1.get("from");
                            if (from.contains("cont")) {
                                lookUpKey = map1.get("id");
                            }

                            Intent aI = new Intent(ctx, ChangeContacts.class);

                            Cursor c = eventsDb.query("EventsDB",
                                    new String[]{"BEFORE_NOM", "TIME", "EVERY_NOM", "REMINDER", "EV_ID"},
                                    "LOOKUP = ? AND EV_TYPE = ? AND DATE = ?",
                                    new String[]{lookUpKey, map1.get("type"), map1.get("wdate")},
                                    null, null, null);

                            // The reminder moment is the event day at the configured time minus
                            // the days before: with 2 days at 12:00, it is 12:00 two days before
                            // the event. It is handled only if that moment lies after now and
                            // before today 23:55, so a run two days ahead at 09:00 handles it and
                            // one at 13:00 does not.
                            Calendar calendarRem = (Calendar) calendarDate.clone();

                            calendarRem.set(Calendar.HOUR_OF_DAY, hour);
                            calendarRem.set(Calendar.MINUTE, minut);

                            calendarRem.add(Calendar.DATE, 0 - beforDays);

                            // default reminder falls due within the next day
                            if (prefs.getBoolean("def_rem_sw", false) && (now.before(calendarRem) && calendarRem.before(calendarNow))) {

                                cv.clear();
                                cv.put("BEFORE_NOM", beforDays);
                                cv.put("TIME", String.format(Locale.getDefault(), "%02d:%02d", hour, minut));
                                cv.put("BEFORE_TYPE", 1);


                                aI.putExtra("TIME", String.format(Locale.getDefault(), "%02d:%02d", hour, minut));
                                aI.putExtra("BEFORE_NOM", beforDays);
                                aI.putExtra("BEFORE_TYPE", 1);
                                aI.putExtra("EVERY_NOM", 0);
                                aI.putExtra("EVERY_TYPE", 0);

                                aI.putExtra("EV_TYPE", Integer.parseInt(map1.get("type")));
                                aI.putExtra("DATE", map1.get("wdate"));
                                aI.putExtra("LABEL", map1.get("event"));
                                aI.putExtra("union", map1.get("union"));

                                aI.putExtra("lookup", lookUpKey);
                                aI.putExtra("from", map1.get("from"));

                                // Builds the names ChangeContacts receives as updateWidget does,
                                // but without the comma: with nick "Bo", first "Ann" and last "
                                // Lee", FName is "Bo" and LName "Ann Lee".
                                String first = map1.get("Fname");
                                if (first == null) first = "";
                                String pref = map1.get("Pref");
                                if (pref == null) pref = "";
                                String mid = map1.get("Mname");
                                if (mid == null) mid = "";
                                String last = map1.get("Lname");
                                if (last == null) last = "";
                                String suff = map1.get("Suff");
                                if (suff == null) suff = "";
                                String nick = map1.get("Nick");
                                if (nick == null) nick = "";

                                first = mid.contentEquals("") ? first : first + mid;
                                first = pref.contentEquals("") ? first : pref + first;
                                if (!nick.contentEquals("")) {
                                    first = last.contentEquals("") ? first : first + last;
                                    last = first;
                                    first = nick;
                                }
                                last = suff.contentEquals("") ? last : last + suff;

                                aI.putExtra("FName", first);
                                aI.putExtra("LName", last);

                                // An existing row is refreshed (tag 0) when its REMINDER is "2" or
                                // the event is not from the provider; otherwise a new row is
                                // inserted (tag 1). In the projection, index 2 is EVERY_NOM and
                                // index 4 is EV_ID, so provider events send their EVERY_NOM as
                                // EV_ID, the column where the insert branch stores the id it
                                // sends.
                                if (c.moveToFirst() && (c.getString(3).contentEquals("2") || !map1.get("from").contains("cont"))) {

                                    cv.put("REMINDER", "2");

                                    aI.putExtra("oldTIME", c.getString(1));
                                    aI.putExtra("oldBEFORE_NOM", c.getInt(0));
                                    aI.putExtra("oldBEFORE_TYPE", 1);
                                    aI.putExtra("oldEVERY_NOM", 0);
                                    aI.putExtra("oldEVERY_TYPE", 0);
                                    aI.putExtra("EV_ID", c.getInt(from.contains("cont") ? 2 : 4));
                                    aI.putExtra("tag", 0);

                                    ChangeContacts.enqueueChangeWork(ctx, aI);

                                    eventsDb.update("EventsDB",
                                            cv,
                                            "LOOKUP = ? AND EV_TYPE = ? AND DATE = ?",
                                            new String[]{lookUpKey, map1.get("type"), map1.get("wdate")});

                                }
                                else {
                                    // The new id is the current time in milliseconds cast to int,
                                    // so only its low 32 bits are kept.
                                    long idl = System.currentTimeMillis();
                                    cv.put("LOOKUP", lookUpKey);
                                    cv.put("DATE", map1.get("wdate"));
                                    cv.put("EV_TYPE", map1.get("type"));

                                    cv.put("REMINDER", "2");
                                    cv.put("EVERY_NOM", (int) idl);

                                    cv.put("LABEL", map1.get("event"));
                                    aI.putExtra("EV_ID", (int) idl);
                                    aI.putExtra("tag", 1);
                                    ChangeContacts.enqueueChangeWork(ctx, aI);

                                    eventsDb.insert("EventsDB",
                                            null,
                                            cv);

                                }


                            }
                            else if (c.moveToFirst() && c.getString(3).contentEquals("2")) {

                                // Reached when the default reminder is off or does not fall in
                                // today's window while a "2" row exists: ChangeContacts gets tag
                                // -1, provider rows with REMINDER "2" are deleted, and friend rows
                                // are reset to REMINDER "0" and EVERY_NOM 0.
                                aI.putExtra("oldTIME", c.getString(1));
                                aI.putExtra("oldBEFORE_NOM", c.getInt(0));
                                aI.putExtra("oldBEFORE_TYPE", 1);
                                aI.putExtra("oldEVERY_NOM", 0);
                                aI.putExtra("oldEVERY_TYPE", 0);
                                aI.putExtra("EV_ID", c.getInt(from.contains("cont") ? 2 : 4));
                                aI.putExtra("tag", -1);
                                aI.putExtra("DATE", map1.get("wdate"));

                                aI.putExtra("lookup", lookUpKey);
                                aI.putExtra("from", map1.get("from"));
                                aI.putExtra("union", map1.get("union"));

                                ChangeContacts.enqueueChangeWork(ctx, aI);

                                if (map1.get("from").contains("cont")) {

                                    eventsDb.delete("EventsDB",
                                            "LOOKUP = ? AND EV_TYPE = ? AND REMINDER = '2' AND DATE = ?",
                                            new String[]{lookUpKey, map1.get("type"), map1.get("wdate")});


                                }
                                else {
                                    cv.clear();
                                    cv.put("REMINDER", "0");
                                    cv.put("EVERY_NOM", 0);

                                    eventsDb.update("EventsDB",
                                            cv,
                                            "LOOKUP = ? AND EV_TYPE = ? AND DATE = ?",
                                            new String[]{lookUpKey, map1.get("type"), map1.get("wdate")});

                                }
                            }
                            c.close();
                        }

                        // A header row is added whenever the month differs from that of the
                        // previous row. A first row in the fifth month gives the standalone "LLLL"
                        // month name, the year, from "mon", id "4" and lookUp "month4".
                        int newMonth = calendarDate.get(Calendar.MONTH);
                        if (newMonth != thisMonth) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
                            String yearStr = sdf.format(calendarDate.getTime());
                            sdf = new SimpleDateFormat("LLLL", Locale.getDefault());
                            String monthStr = sdf.format(calendarDate.getTime());
                            HashMap<String, String> mapW = new HashMap<>();
                            mapW.put("month", monthStr);
                            mapW.put("year", yearStr);
                            mapW.put("from", "mon");
                            mapW.put("id", String.valueOf(calendarDate.get(Calendar.MONTH)));
                            mapW.put("lookUp", "month" + String.valueOf(calendarDate.get(Calendar.MONTH)));
                            int monthPos = q;
                            try {
                                // The index is taken before any header is inserted; the insertion
                                // loop below accounts for the shift.
                                positionList[monthPos] = eventListW.indexOf(map1);
                                q++;
                                listM.add(monthPos, mapW);
                                thisMonth = newMonth;
                            } catch (Exception ignored) {
                            }
                        }
                        progressNow++;
                        // Month-pass progress is posted only when a caller PendingIntent exists
                        // and the rebuild was not started by an update broadcast.
                        if (contentChanged && canNotify) {
                            handler.post(new UnguardedProgressSender(this, pi, progressNow));
                        }

                    }

                    // Header n goes to its recorded index plus n, because each earlier insertion
                    // pushed the later rows down by one. With positions 0 and 3, the first header
                    // lands at 0 and the second at 4, just before the row that was at 3.
                    int listPos = 0;
                    for (int pos = 0; pos <= q - 1; pos++) {
                        eventListW.add(listPos + positionList[pos], listM.get(pos));
                        listPos++;

                    }
                    // amountNow counts the header rows too, matching the indexes written below.
                    amountNow = eventListW.size();
                    listEditor.clear().apply();
                    // Writes each row, headers included, under its position in eventListW, in the
                    // same "<index>_<key>" and "<index>_keys" layout as the scratch store.
                    for (HashMap<String, String> map1 : eventListW) {
                        int index = eventListW.indexOf(map1);
                        String keyList = "";
                        for (String key : map1.keySet()) {
                            listEditor.putString(index + "_" + key, map1.get(key));
                            keyList += key + ",";
                        }
                        keyList = keyList.substring(0, keyList.length() - 1);
                        listEditor.putString(index + "_keys", keyList);
                    }

                    // "new" marks a freshly written list until loadEvents reads it; "upDay"
                    // records the day of month of this rebuild.
                    listEditor.putInt("new", 1);
                    listEditor.putInt("upDay", now.get(Calendar.DATE));

                }

                // With a caller PendingIntent on a non-update action, the editor and amountNow are
                // handed to ServiceCommitSender on the main thread. Otherwise "size" is written
                // and the list committed here, before the widgets are redrawn.
                if (contentChanged && canNotify) {
                    handler.post(new ServiceCommitSender(this, listEditor, pi, amountNow));
                }
                else {
                    listEditor.putInt("size", amountNow);
                    listEditor.commit();
                }
                // The widgets are drawn from eventList in memory, so they do not wait for a commit
                // posted to the main thread.
                if (widgetsExist) {
                    for (int id : ids) {
                        updateWidget(0, id);
                    }
                }


                eventsDb.close();

                // The "ACTION_UPDATE" broadcast comes back through onReceive and triggers another
                // rebuild. The fixed request code 111 with FLAG_UPDATE_CURRENT yields the same
                // PendingIntent every time, so AlarmManager.set replaces the previous alarm
                // instead of adding one.
                AlarmManager alM = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

                Intent updateIntent = new Intent(ctx, MyWidgetB.class);
                updateIntent.setAction("ACTION_UPDATE");

                PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx,
                        111, updateIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);


                // refresh again at the next midnight
                Calendar calendar = Calendar.getInstance();
                // Tomorrow with hour and minute set to 0; the seconds are kept, so a rebuild at
                // 18:30:20 sets the alarm for 00:00:20 on the next day.
                calendar.add(Calendar.DATE, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);

                alM.set(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(),
                        pendingIntent);
            }

        }

        /**
         * Applies color[0] to all listed text views, then color[1] to textID[1] and textID[3],
         * wFirstNameShad and wEventDateShad, so the two shadow views end up with the second
         * colour.
         */
        public void setTextColors(RemoteViews view, int[] color) {
            int[] textID = {R.id.wFirstName, R.id.wFirstNameShad, R.id.wEventDate, R.id.wEventDateShad, R.id.wage_annyv, R.id.wage_annyv_N, R.id.wage_annyv, R.id.wcol_all, R.id.wcol_3};
            for (int id : textID) {
                view.setTextColor(id, color[0]);
            }

            view.setTextColor(textID[1], color[1]);
            view.setTextColor(textID[3], color[1]);
        }

        /**
         * Maps the "colTextW" value to a text colour and a shadow colour in three bands. Below 21
         * the text is grey with value 1 - alfa / 50: 0 gives white, the default 13 gives 0.74 and
         * 20 gives 0.6. From 21 to 80 it is a saturated hue of (alfa - 20) × 5.75 + 10 degrees,
         * 15.75 at 21 and 355 at 80, with shadow 0. From 81 up it is grey with value (1 - alfa /
         * 100) × 2, 0.38 at 81 and black at 100.
         */
        @SuppressLint("NewApi")
        public int[] computeTextColors(int alfa, Resources res) {
            // Resources.getColor with a theme exists only from API 23, so older versions use the
            // themeless overload.
            boolean themedColors = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

            int[] color = {0, 0};
            float[] hsv = new float[3];

            if (alfa < 21) {
                hsv[0] = 0;
                hsv[1] = 0;
                hsv[2] = 1.0F - alfa * 2.0F / 100.0F;
                color[0] = Color.HSVToColor(hsv);
                if (themedColors) color[1] = res.getColor(R.color.bg_mat_d, getApplicationContext().getTheme());
                else color[1] = res.getColor(R.color.bg_mat_d);

            }
            else if (alfa < 81) {
                hsv[0] = (alfa - 20) * 5.75F + 10.0F;
                hsv[1] = 1;
                hsv[2] = 1;
                color[0] = Color.HSVToColor(hsv);
                color[1] = 0;
            }
            else {
                hsv[0] = 0;
                hsv[1] = 0;
                hsv[2] = (1.0F - alfa / 100.0F) * 2.0F;
                color[0] = Color.HSVToColor(hsv);
                if (themedColors) color[1] = res.getColor(R.color.bg_mat_l, getApplicationContext().getTheme());
                else color[1] = res.getColor(R.color.bg_mat_l);
            }
            return color;
        }

        /**
         * Draws one widget. With "widget_4x1" off it builds a page for each leading entry that
         * shares the first entry's "before" value and, on the wide size with several of them,
         * collects the pages in a flipper. With it on, only entry item is drawn, with navigation
         * arrows. It loads eventList when it is null and relies on prefs, ctx and appWidgetManager
         * set by onHandleWork.
         */
        public void updateWidget(int item, int appWidgetId) {
            // metrics must be current before createBackground and roundBitmap, which both size
            // bitmaps from it.
            metrics = new DisplayMetrics();
            ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

            if (eventList == null) {
                eventList = loadEvents(0);
            }
            eventCount = eventList.size();
            // An empty list, or item -1, shows widget_nodata; -1 also swaps in the cont_denied
            // text. Tapping go_main opens ContactManager.
            if (eventCount == 0 || item == -1) {
                RemoteViews updateViews = new RemoteViews(ctx.getPackageName(), R.layout.widget_nodata);

                if (item == -1) {
                    String sm = ctx.getString(R.string.cont_denied);
                    updateViews.setTextViewText(R.id.no_events, sm);
                }
                updateViews.setTextColor(R.id.no_events, 0xffcccccc);
                Intent intent = new Intent(ctx, ContactManager.class);

                // PendingIntents are compared without their extras, so the widget id as request
                // code keeps each instance's intents apart, and FLAG_UPDATE_CURRENT refreshes the
                // extras of an existing one.
                PendingIntent pendingIntent = PendingIntent.getActivity(ctx, appWidgetId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                updateViews.setOnClickPendingIntent(R.id.go_main, pendingIntent);

                appWidgetManager.updateAppWidget(appWidgetId, updateViews);
                return;
            }
            RemoteViews updateViews1 = null;
            RemoteViews updateViews0 = null;

            Intent main;
            Intent arrowIntent;

            widgetSize = prefs.getInt("wsize" + appWidgetId, 1);

            // Starts at 1 for the first entry itself: "before" values "0", "0", "3" give 2.
            sameBeforeCount = 1;

            int start;
            int max;
            boolean single;

            // count the leading events that share the same number of days left
            if (eventList.size() > 1)
                try {
                    // A failure, such as a later row without "before", is logged and leaves the
                    // count reached so far.
                    String beforeCurent = eventList.get(0).get("before");
                    int step = 0;
                    if (beforeCurent != null) do {
                        step++;
                        if (step < eventList.size()) {
                            if (beforeCurent.contentEquals(eventList.get(step).get("before"))) sameBeforeCount++;
                            else break;
                        }
                        else break;

                    } while (true);
                } catch (Exception e) {

                    new StatsTracker(ctx).logEventWithParams("Exception",
                            "Widget(Get(before))",
                            "ListSIZE : " + eventList.size() + " : " + String.valueOf(eventList.get(0)), null);
                }
            // In flip mode item is ignored and drawing starts at entry 0; updateViews1 becomes a
            // flip_widget only when more than one entry shares the first "before" value.
            if (!prefs.getBoolean("widget_4x1", false)) {
                if (sameBeforeCount > 1)
                    updateViews1 = new RemoteViews(ctx.getPackageName(), R.layout.flip_widget);
                max = sameBeforeCount;
                start = 0;
                single = false;
            }
            else {
                max = item + 1;
                start = item;
                single = true;
            }
            // In single mode the loop runs once, for entry item.
            for (int i = start; i < max; i++) {

                Resources res = getResources();

                if (single) {
                    if (widgetSize == 1)
                        updateViews0 = new RemoteViews(ctx.getPackageName(), R.layout.widget);
                    else updateViews0 = new RemoteViews(ctx.getPackageName(), R.layout.widget_2);

                    Drawable draw;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        draw = res.getDrawable(R.drawable.bd_appwidget, getTheme()).mutate();
                    }
                    else draw = res.getDrawable(R.drawable.bd_appwidget).mutate();


                    // The percentage in "alfaBgW" becomes an alpha byte: the default 90 gives 229,
                    // since the cast drops the .5 of 229.5.
                    draw.setAlpha((int) (prefs.getInt("alfaBgW", 90) * 2.55));


                    // The drawable is rasterised at a size derived from the screen; see
                    // createBackground.
                    updateViews0.setImageViewBitmap(R.id.bgWidget, createBackground(draw, widgetSize));


                    int[] textColors = computeTextColors(prefs.getInt("colTextW", 13), res);
                    setTextColors(updateViews0, textColors);

                    updateViews0.setViewVisibility(R.id.wPicL, prefs.getBoolean("showReminder", true) ? View.VISIBLE : View.INVISIBLE);
                    int visAnn = prefs.getBoolean("showAge", true) ? View.VISIBLE : View.INVISIBLE;
                    updateViews0.setViewVisibility(R.id.wage_annyv, visAnn);
                    updateViews0.setViewVisibility(R.id.wage_annyv_N, visAnn);

                    TypedValue vp = new TypedValue();
                    ctx.getTheme().resolveAttribute(R.attr.from_cont_image, vp, true);

                    TypedValue vi = new TypedValue();
                    ctx.getTheme().resolveAttribute(R.attr.from_vid_image, vi, true);

                    // Shows the 1-based position, so entry 0 reads "1".
                    updateViews0.setTextViewText(R.id.wcol_all, "" + (i + 1));

                    // At the last entry the down arrow is a plain drawable with no click action.
                    // Otherwise it is tinted in the text colour and sends
                    // "com.galnotec.appwidget.arrow.down" with the current index, which
                    // onHandleWork turns into a redraw at index + 1.
                    if (i + 1 >= eventCount) {
                        updateViews0.setImageViewResource(R.id.war_down, R.drawable.arrow_down_l);
                    }
                    else {
                        updateViews0.setImageViewBitmap(R.id.war_down, tintBitmap(R.drawable.arrow_down_d, textColors[0]));
                        arrowIntent = new Intent(ctx, MyWidgetB.class);
                        arrowIntent.setAction("com.galnotec.appwidget.arrow.down");
                        arrowIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        arrowIntent.putExtra("item", i);
                        // Down, up and refresh broadcasts share the request code but differ in
                        // action, so each widget keeps three separate PendingIntents.
                        PendingIntent downPendingIntent = PendingIntent.getBroadcast(ctx, appWidgetId, arrowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        updateViews0.setOnClickPendingIntent(R.id.war_down, downPendingIntent);

                    }
                    // On the first entry the up slot becomes a refresh button sending
                    // "appwidget.action.APPWIDGET", which onHandleWork answers with the progress
                    // layout and a full rebuild. On later entries it sends "arrow.up", which jumps
                    // back to entry 0.
                    if (i == 0) {
                        updateViews0.setImageViewBitmap(R.id.war_up, tintBitmap(R.drawable.refresh, textColors[0]));

                        arrowIntent = new Intent(ctx, MyWidgetB.class);
                        arrowIntent.setAction("appwidget.action.APPWIDGET");
                        arrowIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(ctx, appWidgetId, arrowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        updateViews0.setOnClickPendingIntent(R.id.war_up, refreshPendingIntent);

                    }
                    else {
                        updateViews0.setImageViewBitmap(R.id.war_up, tintBitmap(R.drawable.arrow_up_d, textColors[0]));

                        arrowIntent = new Intent(ctx, MyWidgetB.class);
                        arrowIntent.setAction("com.galnotec.appwidget.arrow.up");
                        arrowIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        arrowIntent.putExtra("item", i);

                        PendingIntent upPendingIntent = PendingIntent.getBroadcast(ctx, appWidgetId, arrowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        updateViews0.setOnClickPendingIntent(R.id.war_up, upPendingIntent);
                    }

                    main = new Intent(ctx, ContactManager.class);

                    PendingIntent pendingIntent = PendingIntent.getActivity(ctx, appWidgetId,
                            main,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // On the wide size the photo opens ContactEvents for this entry with
                    // ContactManager beneath it in the back stack, and the "before" number opens
                    // ContactManager. On the narrow size the whole wMain area opens
                    // ContactManager.
                    if (widgetSize == 1) {

                        Intent ce = new Intent(ctx, ContactEvents.class);
                        ce.setAction("com.galnotec.contactevents.LAUNCH");
                        ce.putExtra("id", Long.valueOf(eventList.get(i).get("id")));
                        ce.putExtra("lookUp", eventList.get(i).get("lookUp"));
                        ce.putExtra("from", eventList.get(i).get("from"));
                        String union = eventList.get(i).get("union");
                        union = union != null ? union : "";
                        ce.putExtra("union", union);
                        ce.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

                        TaskStackBuilder ts = TaskStackBuilder.create(ctx);

                        ts.addParentStack(ContactManager.class);
                        Intent mainIntent1 = new Intent(ctx, ContactManager.class);
                        ts.addNextIntent(mainIntent1);
                        ts.addNextIntent(ce);
                        updateViews0.setOnClickPendingIntent(R.id.wcontactImage, ts.getPendingIntent(appWidgetId, PendingIntent.FLAG_UPDATE_CURRENT));
                        updateViews0.setOnClickPendingIntent(R.id.wbefore_N, pendingIntent);

                    }
                    else {
                        updateViews0.setOnClickPendingIntent(R.id.wMain, pendingIntent);
                    }
                }
                else {
                    main = new Intent(ctx, ContactManager.class);

                    PendingIntent pendingIntent = PendingIntent.getActivity(ctx, appWidgetId,
                            main,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // Only on the wide size do several entries with the same "before" value become
                    // pages: each uses widget_f0 and the flipper itself opens ContactManager.
                    // Otherwise the page is widget_f, or widget_2 on the narrow size, and its
                    // wMain area opens ContactManager.
                    if (sameBeforeCount > 1 && widgetSize == 1) {
                        updateViews1.setOnClickPendingIntent(R.id.flipper, pendingIntent);
                        updateViews0 = new RemoteViews(ctx.getPackageName(), R.layout.widget_f0);
                    }
                    else {
                        int layoutW = R.layout.widget_f;
                        if (widgetSize == 0) layoutW = R.layout.widget_2;
                        updateViews0 = new RemoteViews(ctx.getPackageName(), layoutW);
                        updateViews0.setImageViewResource(R.id.bgWidget, R.drawable.bd_appwidget_2);
                        updateViews0.setOnClickPendingIntent(R.id.wMain, pendingIntent);

                    }

                    Drawable draw = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        draw = res.getDrawable(R.drawable.bd_appwidget, getTheme()).mutate();
                    }
                    else draw = res.getDrawable(R.drawable.bd_appwidget).mutate();

                    draw.setAlpha((int) (prefs.getInt("alfaBgW", 90) * 2.55));
                    updateViews0.setImageViewBitmap(R.id.bgWidget, createBackground(draw, widgetSize));
                    int[] textColors = computeTextColors(prefs.getInt("colTextW", 13), res);
                    setTextColors(updateViews0, textColors);

                }

                String age = eventList.get(i).get("age");
                // The nom_events badge shows sameBeforeCount on the first sameBeforeCount entries:
                // with 3 such entries, entries 0 to 2 show "3" and later ones hide it.
                if (sameBeforeCount > 1 && i + 1 <= sameBeforeCount) {
                    updateViews0.setViewVisibility(R.id.nom_events, View.VISIBLE);
                    updateViews0.setTextViewText(R.id.nom_events, "" + sameBeforeCount);
                }
                else updateViews0.setViewVisibility(R.id.nom_events, View.INVISIBLE);


                updateViews0.setTextViewText(R.id.wage_annyv_N, age);
                updateViews0.setTextViewText(R.id.wbefore_N, eventList.get(i).get("before"));
                updateViews0.setTextViewText(R.id.wEventDate, eventList.get(i).get("event"));

                // The narrow size shows the short date made from "wdate" where the wide size shows
                // the label "str_Age" for birthdays (type 3) or "str_Anniver" for other events.
                if (widgetSize == 0) {
                    DateInfo di = new DateInfo(ctx.getApplicationContext());
                    updateViews0.setTextViewText(R.id.wage_annyv, di.parseShortDate(eventList.get(i).get("wdate")));

                    updateViews0.setTextViewText(R.id.wEventDateShad, eventList.get(i).get("event"));
                }
                else if (eventList.get(i).get("type").contentEquals("3"))
                    updateViews0.setTextViewText(R.id.wage_annyv, ctx.getString(R.string.str_Age));
                else updateViews0.setTextViewText(R.id.wage_annyv, ctx.getString(R.string.str_Anniver));

                boolean showBefore = prefs.getBoolean("showBefore", true);

                // The "before" value picks the badge: 0 uses bg_widget_before_r with white text, 1
                // to 7 bg_widget_before_y and larger values bg_widget_before_g, both with dark
                // grey text. With "showBefore" off the badge is hidden and the matching before_bg
                // colour tints the number instead.
                switch (Integer.valueOf(eventList.get(i).get("before"))) {


                    case 0:

                        if (showBefore) {
                            updateViews0.setViewVisibility(R.id.w_bg_before_N, View.VISIBLE);
                            updateViews0.setImageViewResource(R.id.w_bg_before_N, R.drawable.bg_widget_before_r);
                            updateViews0.setTextColor(R.id.wbefore_N, Color.WHITE);
                        }
                        else {
                            updateViews0.setViewVisibility(R.id.w_bg_before_N, View.INVISIBLE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                updateViews0.setTextColor(R.id.wbefore_N, getResources().getColor(R.color.before_bg_r, getTheme()));
                            }
                            else {
                                updateViews0.setTextColor(R.id.wbefore_N, getResources().getColor(R.color.before_bg_r));
                            }
                        }

                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (showBefore) {
                            updateViews0.setViewVisibility(R.id.w_bg_before_N, View.VISIBLE);
                            updateViews0.setImageViewResource(R.id.w_bg_before_N, R.drawable.bg_widget_before_y);
                            updateViews0.setTextColor(R.id.wbefore_N, Color.DKGRAY);
                        }
                        else {
                            updateViews0.setViewVisibility(R.id.w_bg_before_N, View.INVISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                updateViews0.setTextColor(R.id.wbefore_N, getResources().getColor(R.color.before_bg_y, getTheme()));
                            }
                            else {
                                updateViews0.setTextColor(R.id.wbefore_N, getResources().getColor(R.color.before_bg_y));
                            }

                        }


                        break;
                    default:
                        if (showBefore) {
                            updateViews0.setViewVisibility(R.id.w_bg_before_N, View.VISIBLE);
                            updateViews0.setImageViewResource(R.id.w_bg_before_N, R.drawable.bg_widget_before_g);
                            updateViews0.setTextColor(R.id.wbefore_N, Color.DKGRAY);
                        }
                        else {
                            updateViews0.setViewVisibility(R.id.w_bg_before_N, View.INVISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                updateViews0.setTextColor(R.id.wbefore_N, getResources().getColor(R.color.before_bg_g, getTheme()));
                            }
                            else {
                                updateViews0.setTextColor(R.id.wbefore_N, getResources().getColor(R.color.before_bg_g));
                            }

                        }


                        break;
                }


                // Middle name and prefix join the first name; with a nickname, the nickname leads
                // with a comma and the full name follows. For first "Ann", middle " Maria", last "
                // Lee" and nick "Bo", the text is "Bo, Ann Maria Lee".
                String first = eventList.get(i).get("Fname");
                if (first == null) first = "";
                String pref = eventList.get(i).get("Pref");
                if (pref == null) pref = "";
                String mid = eventList.get(i).get("Mname");
                if (mid == null) mid = "";
                String last = eventList.get(i).get("Lname");
                if (last == null) last = "";
                String suff = eventList.get(i).get("Suff");
                if (suff == null) suff = "";
                String nick = eventList.get(i).get("Nick");
                if (nick == null) nick = "";

                first = mid.contentEquals("") ? first : first + mid;
                first = pref.contentEquals("") ? first : pref + first;
                // with a nickname the nickname leads and the full name follows
                if (!nick.contentEquals("")) {
                    first = last.contentEquals("") ? first : first + last;
                    last = first;
                    first = nick + ",";
                }
                last = suff.contentEquals("") ? last : last + suff;

                updateViews0.setTextViewText(R.id.wFirstName, first + " " + last);
                updateViews0.setTextViewText(R.id.wFirstNameShad, first + " " + last);
                updateViews0.setTextViewText(R.id.wcol_3, eventList.get(i).get("nEvent"));

                // Exact "cont" and "data" are tested before the substring checks, so "cont.vk" and
                // "soc_vk" both get ic_vk; a value matching none keeps the layout's own image.
                String from = eventList.get(i).get("from");

                if (from.contentEquals("cont")) {
                    updateViews0.setImageViewResource(R.id.wsaved, R.drawable.ic_contasts_d);
                }
                else if (from.contentEquals("data")) {
                    updateViews0.setImageViewResource(R.id.wsaved, R.drawable.ic_vid_d);
                }
                else if (from.contains("vk")) {
                    updateViews0.setImageViewResource(R.id.wsaved, R.drawable.ic_vk);
                }
                else if (from.contains("ok")) {
                    updateViews0.setImageViewResource(R.id.wsaved, R.drawable.ic_ok);
                }
                else if (from.contains("mm")) {
                    updateViews0.setImageViewResource(R.id.wsaved, R.drawable.ic_mm);
                }
                else if (from.contains("fb")) {
                    updateViews0.setImageViewResource(R.id.wsaved, R.drawable.ic_fb);
                }
                // Alarm icon: al_re for an explicit reminder "1", else al_gr while the default
                // reminder switch is on, else al_no.
                boolean def = prefs.getBoolean("def_rem_sw", false);

                if (eventList.get(i).get("rem").contentEquals("1")) {
                    updateViews0.setImageViewResource(R.id.wset_alarm, R.drawable.al_re);
                } else if (def) {
                    updateViews0.setImageViewResource(R.id.wset_alarm, R.drawable.al_gr);
                }
                else {
                    updateViews0.setImageViewResource(R.id.wset_alarm, R.drawable.al_no);
                }
                String union = eventList.get(i).get("union");
                union = union != null ? union : "";

                // Created here when no rebuild ran in this instance, as on the cached redraw
                // paths. Rows whose "from" contains "cont" look up the photo by "id", all others
                // by "lookUp".
                if (avatarLoader == null) avatarLoader = new AvatarLoader(ctx);
                Bitmap bitmapRes = avatarLoader.loadPhoto(eventList.get(i).get("from"), eventList.get(i).get("from").contains("cont") ? eventList.get(i).get("id") : eventList.get(i).get("lookUp"), union);
                // Color.RED only paints the rounded mask; SRC_IN in roundBitmap keeps the photo
                // inside it, so the colour does not show where the photo is opaque.
                bitmapRes = roundBitmap(bitmapRes, appWidgetId, Color.RED);

                updateViews0.setImageViewBitmap(R.id.wcontactImage, bitmapRes);

                // "zod" holds a drawable resource id as text; "0", a missing key or "showAstro"
                // off hides the image.
                String sign = eventList.get(i).get("zod");
                if (sign != null && prefs.getBoolean("showAstro", true) && !sign.contentEquals("0")) {
                    int entries = Integer.valueOf(eventList.get(i).get("zod"));

                    updateViews0.setViewVisibility(R.id.wzodImage, View.VISIBLE);
                    updateViews0.setImageViewResource(R.id.wzodImage, entries);
                }
                else {
                    updateViews0.setViewVisibility(R.id.wzodImage, View.GONE);
                }

                // The eastern sign is tinted with the colour resource in "east_col". Only when it
                // is hidden is the zodiac name considered, shown unless "showAstroname" is off or
                // the value is "0".
                sign = eventList.get(i).get("east_res");
                String signC = eventList.get(i).get("east_col");
                if (sign != null && prefs.getBoolean("showAstro", true) && !sign.contentEquals("")) {
                    updateViews0.setViewVisibility(R.id.weastImage, View.VISIBLE);
                    int colInt;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        colInt = Integer.valueOf(signC);
                        colInt = getResources().getColor(colInt, getTheme());
                    }
                    else {
                        colInt = Integer.valueOf(signC);
                        colInt = getResources().getColor(colInt);
                    }

                    int eastRes = Integer.valueOf(sign);
                    updateViews0.setImageViewBitmap(R.id.weastImage, tintBitmap(eastRes, colInt));
                }
                else {
                    updateViews0.setViewVisibility(R.id.weastImage, View.GONE);

                    sign = eventList.get(i).get("zod_name");

                    if (sign != null && prefs.getBoolean("showAstroname", true) && !sign.contentEquals("0")) {
                        updateViews0.setViewVisibility(R.id.zod_name, View.VISIBLE);
                        updateViews0.setTextViewText(R.id.zod_name, sign);
                    }
                    else {
                        updateViews0.setViewVisibility(R.id.zod_name, View.GONE);
                    }
                }

                // several events on the same day go into the flipper
                if (max > 1 && !single && widgetSize == 1) {
                    // In flip mode on the wide size each page is added to the flipper and the loop
                    // goes on; in every other case the single page becomes the widget content and
                    // the loop stops.
                    updateViews1.addView(R.id.flipper, updateViews0);
                }
                else {
                    updateViews1 = updateViews0;
                    break;
                }


            }

            // Sends the flip_widget holding all pages when one was built, otherwise the single
            // page.
            appWidgetManager.updateAppWidget(appWidgetId, updateViews1);

        }

        /**
         * Rasterises the background at 80% of the screen width for size 1 or 50% for size 0, and
         * 15% of the screen height; on a 1080 × 2340 screen the wide size gives 864 × 351 pixels.
         */
        public Bitmap createBackground(Drawable drawable, int size) {

            double v = size == 1 ? 0.8 : 0.5;
            Bitmap bitmap = Bitmap.createBitmap((int) (metrics.widthPixels * v), (int) (metrics.heightPixels * 0.15F), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }

        /**
         * The photo side is the stored maximum height times 2 / 3 in integer dp, times density:
         * the default 85 gives 56 dp, which is 154 px at density 2.75, with a corner radius of 154
         * / 4 = 38. The photo is scaled to that square and then cut with a rounded mask drawn in
         * color.
         */
        public Bitmap roundBitmap(Bitmap bitmap, int wId, int color) {

            int widgetH = prefs.getInt("heightw" + wId, 85);

            int size = (int) ((widgetH * 2 / 3) * metrics.density);
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);

            final int bitmapSize = size;
            Bitmap output = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();

            final Rect rect = new Rect(0, 0, bitmapSize, bitmapSize);
            final RectF rectF = new RectF(0, 0, bitmapSize, bitmapSize);
            final float roundPx = bitmapSize / 4;
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps photo pixels only where the mask was drawn, which produces the rounded
            // corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, null, rect, paint);

            return output;
        }

        /**
         * Rebuilds the displayable entries from listPrefs, in stored order. Month headers are
         * skipped, and so are rows from networks whose "showVK", "showOK", "showFB" or "showMM"
         * switch is off, all off by default. Each kept row records its stored position as "index",
         * and the "new" flag is cleared at the end.
         */
        private ArrayList<HashMap<String, String>> loadEvents(int startIndex) {

            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            int size = 0;
            if (startIndex == 0)
                size = listPrefs.getInt("size", 0);
            else size = startIndex;
            entries:
            for (int i = startIndex; i < size; i++) {

                String from = listPrefs.getString(i + "_from", "");
                String nextFrom = listPrefs.getString((i + 1) + "_from", "");
                String month = listPrefs.getString(i + "_month", "");

                boolean showVk = prefs.getBoolean("showVK", false);
                boolean showOk = prefs.getBoolean("showOK", false);
                boolean showFb = prefs.getBoolean("showFB", false);
                boolean showMm = prefs.getBoolean("showMM", false);

                // A row passes only with an empty "_month" and a "from" naming no hidden network:
                // with "showFB" false a "soc_fb" row is dropped, a "cont.vk" row falls under
                // "showVK", and "data" and "cont" rows always pass.
                if ((!from.contains("fb") || showFb) && month.contentEquals("") && (!from.contains("vk") || showVk) && (!from.contains("mm") || showMm) && (!from.contains("ok") || showOk)) {
                    if (!month.contentEquals("") && ((nextFrom.contains("vk") && !showVk) || (nextFrom.contains("ok") && !showOk) || (nextFrom.contains("mm") && !showMm) || (nextFrom.contains("fb") && !showFb))) {
                        // look ahead for the next entry from a visible source
                        for (int e = 1; ; e++) {
                            if ((!listPrefs.getString(e + i + "_from", "").contains("vk") || showVk)
                                    && (!listPrefs.getString(e + i + "_from", "").contains("ok") || showOk)
                                    && (!listPrefs.getString(e + i + "_from", "").contains("mm") || showMm)
                                    && (!listPrefs.getString(e + i + "_from", "").contains("fb") || showFb)) {
                                if (listPrefs.getString(e + i + "_month", "").contentEquals("") && e + i + 1 < size) {
                                    break;
                                }
                                i = e + i - 1;
                                continue entries;
                            }
                        }
                    }

                    HashMap<String, String> map = new HashMap<>();
                    String keys = listPrefs.getString(i + "_keys", "");
                    if (!keys.contentEquals("")) {
                        for (String key : keys.split(",")) {
                            map.put(key, listPrefs.getString(i + "_" + key, ""));
                            // Same rule as in the rebuild: a stored "rem" other than "1" is
                            // rewritten to "2" or "0" from the current "def_rem_sw", so toggling
                            // the switch shows up without a rebuild.
                            if (key.contentEquals("rem") && !listPrefs.getString(i + "_" + key, "").contentEquals("1")) {
                                if (prefs.getBoolean("def_rem_sw", false)) map.put("rem", "2");
                                else map.put("rem", "0");
                            }
                        }
                        map.put("index", i + "");
                    }

                    list.add(map);
                }
            }
            // apply writes to disk asynchronously, but the in-memory value changes at once, so the
            // next onHandleWork in this process already reads 0.
            SharedPreferences.Editor editor = listPrefs.edit();
            editor.putInt("new", 0).apply();
            return list;
        }

    }
}
