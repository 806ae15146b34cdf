/*
 * Applies contact-event changes sent by broadcast to ContactManager's in-memory contactList of
 * string maps, to its stored preferences, its list adapter and the MyWidgetB widget. The "action"
 * extra picks the branch: a missing action or "LOAD" clears everything and reloads, "LOAD_W" only
 * refreshes the widget, and "REMINDER" updates one entry's reminder flag. "UPDATE", "DEL_PERS",
 * "DELETE" and "ADD" edit the list and gather the positions of entries that have a "month" key
 * into pendingIndices. Unless they returned early or the manager is active, they then start a
 * ContactLoadTask on a copy of the list. Each incoming date is parsed, moved to its next yearly
 * occurrence and formatted with dateFormat, so it can be compared with the stored "date" strings.
 */
package com.galnotec.vid_lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads and writes the fields of the ContactManager it is built with directly.
 */
class ReminderReceiver extends BroadcastReceiver {

    final ContactManager contactManager;
    /**
     * Positions in contactList handed to ContactLoadTask, at most 20 per broadcast. Each broadcast
     * assigns a new array instead of clearing this one, so a task still running keeps the array it
     * was given.
     */
    int[] pendingIndices = new int[20];
    /**
     * Number of filled slots in pendingIndices; it is passed to the task with the array.
     */
    int indexCount;
    String source;
    /**
     * The load started most recently, kept across broadcasts so the next one can wait for it; null
     * until the first load.
     */
    ContactManager.ContactLoadTask updateTask = null;
    SharedPreferences prefs;
    /**
     * Stored "date" values must use this same pattern and locale, since the lookups below compare
     * the formatted strings exactly.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM, E", Locale.getDefault());

    ReminderReceiver(ContactManager manager) {
        this.contactManager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = contactManager.getSharedPreferences("com.vdates.LIST", Context.MODE_PRIVATE);
        contactManager.awaitingUpdate = false;
        // A null action falls to the else branch and is handled like "LOAD".
        if (intent.getStringExtra("action") != null && !intent.getStringExtra("action").contentEquals("LOAD"))
        {
            String lookup = intent.getStringExtra("lookup");
            source = intent.getStringExtra("from");
            if (intent.getStringExtra("action").contentEquals("LOAD_W")) {
                contactManager.active = false;
                // Refreshes only the widget: the list is left as it is and no load task starts.
                contactManager.sendBroadcast(new Intent(context, MyWidgetB.class).setAction("APPWIDGET_UPDATE"));
                return;
            }
            // Entries from a source containing "cont" are matched by their "id" value, all others
            // by "lookUp".
            String by = source.contains("cont") ? "id" : "lookUp";
            // In UPDATE, DELETE and ADD, formatting comes after the try, so a date that fails to
            // parse is formatted as this current time instead.
            contactManager.calendar = Calendar.getInstance(Locale.getDefault());
            pendingIndices = new int[20];
            indexCount = 0;
            if (intent.getStringExtra("action").contentEquals("REMINDER")) {
                contactManager.active = false;
                String date = intent.getStringExtra("date");
                int type = intent.getIntExtra("type", 3);
                String event = intent.getStringExtra("name");
                try {
                    // Dates of up to 6 characters are parsed with monthDayFormat, longer ones with
                    // isoDateFormat.
                    if (date.length() <= 6) {
                        contactManager.calendar.setTime(contactManager.monthDayFormat.parse(date));
                    } else {
                        contactManager.calendar.setTime(contactManager.isoDateFormat.parse(date));
                    }
                    // move the date to its next occurrence, today included
                    contactManager.today.set(contactManager.today.get(Calendar.YEAR), contactManager.today.get(Calendar.MONTH), contactManager.today.get(Calendar.DAY_OF_MONTH) - 1, 23, 59, 0);
                    // Example: on March 10, today becomes March 9 23:59:00 (a day of 0 rolls back
                    // into the previous month). An event on March 10 is after that and keeps this
                    // year; one on March 9 is not, so it moves to next year.
                    contactManager.calendar.set(Calendar.YEAR, contactManager.today.get(Calendar.YEAR));
                    if (!contactManager.calendar.after(contactManager.today)) {
                        contactManager.calendar.add(Calendar.YEAR, 1);
                    }
                    // Restores today to the current instant, because the set above changed the
                    // shared field.
                    contactManager.today = Calendar.getInstance();
                    // If parsing fails this line is skipped, so the raw date string is compared
                    // instead.
                    date = dateFormat.format(contactManager.calendar.getTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (HashMap<String, String> aList : this.contactManager.contactList) {
                    // Entries with a "month" key are skipped; a match needs the person key,
                    // formatted date, type and event all equal.
                    if (!aList.containsKey("month"))
                        if (aList.get(by).contentEquals(lookup) && aList.get("date").contentEquals(date) &&
                                aList.get("type").contentEquals("" + type) && aList.get("event").contentEquals(event)) {
                            String remind = intent.getStringExtra("remind");
                            // In memory "1" means the reminder is on; otherwise the value is "2"
                            // or "0" depending on remindDefault. Preferences store only "1" or
                            // "0".
                            aList.put("rem", remind.contentEquals("1") ? "1" : (contactManager.remindDefault ? "2" : "0"));
                            int position = Integer.valueOf(aList.get("index"));
                            // Keyed by the entry's "index" value, not its list position; commit
                            // writes synchronously before the UI refresh.
                            prefs.edit().putString(position + "_rem", remind.contentEquals("1") ? "1" : "0").putInt("new", 0).commit();
                            contactManager.contactAdapter.notifyDataSetChanged();
                            contactManager.sendBroadcast(new Intent(contactManager.context, MyWidgetB.class).setAction("APPWIDGET_UPDATE"));
                            // Returns after the first match without a reload; if nothing matches,
                            // control falls through to the reload at the end.
                            return;
                        }
                }
            }
            if (intent.getStringExtra("action").contentEquals("UPDATE")) {
                // isfollow decides the reload at the end: true sets active and skips it.
                contactManager.active = intent.getBooleanExtra("isfollow", false);
                prefs.edit().putInt("new", 1).commit();
                String date = intent.getStringExtra("date");
                int type = intent.getIntExtra("type", 3);
                String event = intent.getStringExtra("name");
                String oDate = intent.getStringExtra("old_date");
                int oType = intent.getIntExtra("old_type", 3);
                String oEvent = intent.getStringExtra("old_name");
                try {
                    // The old values locate the entry, since its stored date is the formatted next
                    // occurrence of old_date.
                    if (oDate.length() <= 6) {
                        contactManager.calendar.setTime(contactManager.monthDayFormat.parse(oDate));
                    } else {
                        contactManager.calendar.setTime(contactManager.isoDateFormat.parse(oDate));
                    }
                    contactManager.today.set(contactManager.today.get(Calendar.YEAR), contactManager.today.get(Calendar.MONTH), contactManager.today.get(Calendar.DAY_OF_MONTH) - 1, 23, 59, 0);
                    contactManager.calendar.set(Calendar.YEAR, contactManager.today.get(Calendar.YEAR));
                    if (!contactManager.calendar.after(contactManager.today)) {
                        contactManager.calendar.add(Calendar.YEAR, 1);
                    }
                    contactManager.today = Calendar.getInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String old_date = dateFormat.format(contactManager.calendar.getTime());
                try {
                    if (date.length() <= 6) {
                        contactManager.calendar.setTime(contactManager.monthDayFormat.parse(date));
                    } else {
                        contactManager.calendar.setTime(contactManager.isoDateFormat.parse(date));
                    }
                    contactManager.today.set(contactManager.today.get(Calendar.YEAR), contactManager.today.get(Calendar.MONTH), contactManager.today.get(Calendar.DAY_OF_MONTH) - 1, 23, 59, 0);
                    contactManager.calendar.set(Calendar.YEAR, contactManager.today.get(Calendar.YEAR));
                    if (!contactManager.calendar.after(contactManager.today)) {
                        contactManager.calendar.add(Calendar.YEAR, 1);
                    }
                    contactManager.today = Calendar.getInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String new_date = dateFormat.format(contactManager.calendar.getTime());
                // Age, days left, status and zodiac read from dateInfo below all come from this
                // new date.
                contactManager.dateInfo.parseDate(date);
                prefs.edit().putInt("new", 1).commit();
                for (HashMap<String, String> aList : this.contactManager.contactList) {
                    // Entries with "month" never match here; the else-if collects them only when
                    // the date changed.
                    if (!aList.containsKey("month") && aList.get(by).contentEquals(lookup) && aList.get("date").contentEquals(old_date) &&
                            aList.get("type").contentEquals("" + oType) && aList.get("event").contentEquals(oEvent)) {
                        aList.put("rem", contactManager.remindDefault ?  "2" : "0");
                        aList.put("date", new_date);
                        aList.put("type", "" + type);
                        aList.put("event", event);
                        String zod = "0";
                        // Only type 3 gets zodiac fields; other types store zod "0" and keep any
                        // zodiac fields already in the map.
                        if (type == 3) {
                            String[] zRes = contactManager.dateInfo.getZodiacInfo();
                            String[] horArr = contactManager.dateInfo.getNextBirthdaySign();
                            aList.put("zod_name", zRes[1]);
                            aList.put("east_res", horArr[0]);
                            aList.put("east", horArr[1]);
                            aList.put("east_col", horArr[3]);
                            aList.put("east_st", horArr[2]);
                            zod = zRes[0];
                        }
                        aList.put("zod", zod);
                        // A negative year count is shown as "--".
                        String age = contactManager.dateInfo.getYears() < 0 ? "--" : "" + contactManager.dateInfo.getYears();
                        // When the raw date string is unchanged, the edit is written to
                        // preferences under the entry's index and the method returns without a
                        // reload.
                        if (date.contentEquals(oDate)) {
                            int position = Integer.valueOf(aList.get("index"));
                            SharedPreferences.Editor editor = prefs.edit();
                            // age and wdate are rewritten only when the stored wdate differs from
                            // the raw date.
                            if (!aList.get("wdate").contentEquals(date)) {
                                aList.put("wdate", date);
                                aList.put("age", age);
                                editor.putString(position + "_age", age);
                                editor.putString(position + "_wdate", date);
                            }
                            // rem is stored as "0" even when the in-memory value just became "2".
                            editor.putString(position + "_rem", "0").putString(position + "_type", "" + type).putString(position + "_event", event).
                                    putString(position + "_zod", zod).putInt("new", 1).commit();
                            contactManager.contactAdapter.notifyDataSetChanged();
                            contactManager.sendBroadcast(new Intent(contactManager.context, MyWidgetB.class).setAction("APPWIDGET_UPDATE"));
                            return;
                        }
                        // With a changed date nothing is written to preferences here; the entry
                        // changes in memory and the reload below follows.
                        aList.put("age", age);
                        aList.put("before", contactManager.dateInfo.getDaysLeft());
                        aList.put("wdate", contactManager.dateInfo.getStatus());
                    } else if (!date.contentEquals(oDate) && aList.containsKey("month")) {
                        // indexOf compares maps by equality and returns the position of the first
                        // equal one.
                        pendingIndices[indexCount++] = contactManager.contactList.indexOf(aList);
                    }
                }
            }
            if (intent.getStringExtra("action").contentEquals("DEL_PERS")) {
                contactManager.active = intent.getBooleanExtra("isfollow", false);
                prefs.edit().putInt("new", 1).commit();
                // Removal waits for removeAll, because removing inside the for-each loop would
                // throw ConcurrentModificationException.
                ArrayList<HashMap<String, String>> toDelete = new ArrayList<>();
                for (HashMap<String, String> aList : contactManager.contactList) {
                    // Every "month" entry is deleted too, along with each entry of this person
                    // from the same source; indexCount stays 0.
                    if (aList.containsKey("month")
                            || (aList.get(by).contentEquals(lookup) && aList.get("from").contentEquals(source))) {
                        toDelete.add(aList);
                    }
                }
                // removeAll compares by map equality, so any other entry with identical contents
                // is removed as well.
                contactManager.contactList.removeAll(toDelete);
            }
            if (intent.getStringExtra("action").contentEquals("DELETE")) {
                contactManager.active = intent.getBooleanExtra("isfollow", false);
                prefs.edit().putInt("new", 1).commit();
                String oDate = intent.getStringExtra("old_date");
                int oType = intent.getIntExtra("old_type", 3);
                String oEvent = intent.getStringExtra("old_name");
                // A missing socFlag counts as "".
                String isSoc = intent.getStringExtra("socFlag") != null ? intent.getStringExtra("socFlag") : "";
                try {
                    if (oDate.length() <= 6) {
                        contactManager.calendar.setTime(contactManager.monthDayFormat.parse(oDate));
                    } else {
                        contactManager.calendar.setTime(contactManager.isoDateFormat.parse(oDate));
                    }
                    contactManager.today.set(contactManager.today.get(Calendar.YEAR), contactManager.today.get(Calendar.MONTH), contactManager.today.get(Calendar.DAY_OF_MONTH) - 1, 23, 59, 0);
                    contactManager.calendar.set(Calendar.YEAR, contactManager.today.get(Calendar.YEAR));
                    if (!contactManager.calendar.after(contactManager.today)) {
                        contactManager.calendar.add(Calendar.YEAR, 1);
                    }
                    contactManager.today = Calendar.getInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String old_date = dateFormat.format(contactManager.calendar.getTime());
                for (HashMap<String, String> aList : contactManager.contactList) {
                    // Neither the deleted event nor the "month" entries are removed here; their
                    // positions go to the task together with the list copy.
                    if (aList.containsKey("month") || (aList.get(by).contentEquals(lookup) && aList.get("date").contentEquals(old_date) &&
                            aList.get("type").contentEquals("" + oType) && aList.get("event").contentEquals(oEvent))) {
                        pendingIndices[indexCount++] = contactManager.contactList.indexOf(aList);
                    }
                    else if (aList.get(by).contentEquals(lookup))
                    {
                        if (isSoc.contentEquals("1"))
                            aList.put("union", "");
                        // The person's other entries have nEvent lowered by one, and union is
                        // cleared when socFlag is "1".
                        aList.put("nEvent", String.valueOf(Integer.valueOf(aList.get("nEvent")) - 1));
                    }
                }
            }
            if (intent.getStringExtra("action").contentEquals("ADD")) {
                contactManager.active = intent.getBooleanExtra("isfollow", false);
                prefs.edit().putInt("new", 1).commit();
                String date = intent.getStringExtra("date");
                try {
                    if (date.length() <= 6) {
                        contactManager.calendar.setTime(contactManager.monthDayFormat.parse(date));
                    } else {
                        contactManager.calendar.setTime(contactManager.isoDateFormat.parse(date));
                    }
                    contactManager.today.set(contactManager.today.get(Calendar.YEAR), contactManager.today.get(Calendar.MONTH), contactManager.today.get(Calendar.DAY_OF_MONTH) - 1, 23, 59, 0);
                    contactManager.calendar.set(Calendar.YEAR, contactManager.today.get(Calendar.YEAR));
                    if (!contactManager.calendar.after(contactManager.today)) {
                        contactManager.calendar.add(Calendar.YEAR, 1);
                    }
                    contactManager.today = Calendar.getInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String new_date = dateFormat.format(contactManager.calendar.getTime());
                for (HashMap<String, String> aList : contactManager.contactList) {
                    // Positions are taken before the new map is appended at the end, so adding it
                    // does not shift them.
                    if (aList.containsKey("month"))
                        pendingIndices[indexCount++] = contactManager.contactList.indexOf(aList);
                    else if (aList.get(by).contentEquals(lookup))
                    {
                        // The person's other entries take the new event count from the intent.
                        aList.put("nEvent", intent.getStringExtra("nEvent"));
                    }
                }
                // dateInfo is parsed from the raw date, and the new entry's age, status, days left
                // and zodiac are read from it.
                contactManager.dateInfo.parseDate(intent.getStringExtra("date"));
                int age = contactManager.dateInfo.getYears();
                String ageStr = age < 0 ? "--" : String.valueOf(age);
                HashMap<String, String> map = new HashMap<>();
                map.put("date", new_date);
                map.put("wdate", contactManager.dateInfo.getStatus());
                map.put("type", "" + intent.getIntExtra("type", 3));
                map.put("event", intent.getStringExtra("name"));
                map.put("Fname", intent.getStringExtra("Fname"));
                map.put("Mname", intent.getStringExtra("Mname"));
                map.put("Lname", intent.getStringExtra("Lname"));
                map.put("Pref", intent.getStringExtra("Pref"));
                map.put("Suff", intent.getStringExtra("Suff"));
                map.put("Nick", intent.getStringExtra("Nick"));
                map.put("union", intent.getStringExtra("union"));
                map.put("id", intent.getStringExtra("id"));
                map.put("age", ageStr);
                map.put("before", contactManager.dateInfo.daysLeft);
                // The raw lookup goes under "lookUp" while "id" comes from its own extra, so
                // either matching key can find the entry.
                map.put("lookUp", lookup);
                map.put("from", source);
                if (intent.getIntExtra("type", 3) == 3) {
                    String[] zRes = contactManager.dateInfo.getZodiacInfo();
                    String[] horArr = contactManager.dateInfo.getNextBirthdaySign();
                    map.put("zod", zRes[0]);
                    map.put("zod_name", zRes[1]);
                    map.put("east_res", horArr[0]);
                    map.put("east", horArr[1]);
                    map.put("east_col", horArr[3]);
                    map.put("east_st", horArr[2]);
                }
                // A new entry starts with rem "2" or "0" from remindDefault, never "1".
                map.put("rem", contactManager.remindDefault ? "2" : "0");
                map.put("nEvent", intent.getStringExtra("nEvent"));

                // Appended last, so the list copy handed to the task includes it.
                contactManager.contactList.add(map);
            }
            if (!contactManager.active) {
                if (updateTask != null && updateTask.getStatus() == AsyncTask.Status.RUNNING) {
                    // wait until the previous load has done its background work; its status turns
                    // FINISHED only on this (main) thread, after this broadcast.
                    try {
                        // Blocks this thread until the earlier task's background work returns; its
                        // exceptions are ignored.
                        updateTask.get();
                    } catch (Exception ignored) {
                    }
                }
                // An AsyncTask instance can run only once, so each load needs a new one.
                updateTask = contactManager.new ContactLoadTask();
                // A copy: the previous load's result may still replace contactList on this thread.
                updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList<>(contactManager.contactList), pendingIndices, source, indexCount);
            }
        }
        else
        {
            // Full reset: entries, adapter and the stored "new" and "size" counters are cleared,
            // and loading is set false before loadList rebuilds the list.
            contactManager.contactList.clear();
            contactManager.contactAdapter.notifyDataSetChanged();
            prefs.edit().putInt("new", 0).commit();
            prefs.edit().putInt("size", 0).commit();
            contactManager.loading = false;
            contactManager.loadList();
        }
    }
}
