/*
 * Robolectric tests that drive the backup and restore screens from the main menu, then check the
 * files, tables, alarms and list they leave behind. The shared static helpers give each test the
 * same shape: seed, open, pick, assert. ann seeds one app entry with a stored photo. fromMenu
 * opens a screen from ContactManager's menu. pick answers in place of the folder picker. Backup
 * output is read back as JSON, restore is fed a file written by ContactsExporter, and the last
 * test queries DBProvider through the content resolver.
 */
package com.galnotec.vid_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import lib.folderpicker.FolderPicker;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /** Ann, an app entry with a birthday and a photo. */
    static void ann() throws Exception {
        // The entry is seeded before the update below, which has no where clause and points every
        // ContactsVID row at Avatar_01.jpg, so any row seeded before ann would get this photo too.
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", "1990-03-25", 3, "Birthday");
        // A 4x4 bitmap is enough to give the JPEG file a nonzero length, which the restore test
        // relies on.
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(AppHost.app().getFilesDir(), "Avatar_01.jpg"))) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        new ContactsDatabaseHelper(AppHost.app(), 4).getWritableDatabase().execSQL("update ContactsVID set PHOTO = 'Avatar_01.jpg'");
    }

    /** A screen that the main menu's item opens. */
    static <T extends Activity> T fromMenu(int item, Class<T> type) {
        // ContactManagerTest.start gives the running main screen, and the menu click makes it
        // start the next screen. Building that screen from the captured intent keeps whatever
        // extras the menu item put in it.
        ContactManager manager = ContactManagerTest.start();
        shadowOf(manager).clickMenuItem(item);
        return Robolectric.buildActivity(type, shadowOf(manager).getNextStartedActivity()).setup().get();
    }

    /** The folder picker answers with path. */
    static void pick(Activity activity, String path) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Both folder and file choices in these tests go through FolderPicker, so the assertion
        // fails early if a screen asks for some other activity.
        assertEquals(FolderPicker.class.getName(), request.intent.getComponent().getClassName());
        // The chosen path travels as the "data" extra of a RESULT_OK reply, delivered against the
        // same request intent the screen sent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", path));
    }

    @Test
    public void aBackupOfAppEntriesIsWrittenToTheChosenFolder() throws Exception {
        ann();
        // Bob's photo file is gone.
        AppHost.person("ContactsVID", "LOOKUP2", "Bob", "Moor", "1991-04-01", 3, "Birthday");
        // The photo name points at a file that is never written, yet the backup still has to list
        // this entry as the second element.
        new ContactsDatabaseHelper(AppHost.app(), 4).getWritableDatabase().execSQL("update ContactsVID set PHOTO = 'gone.jpg' where LOOKUP = 'LOOKUP2'");
        BackUpActivity backup = fromMenu(R.id.menu_backup, BackUpActivity.class);
        // A two-letter name.
        ((EditText) backup.findViewById(R.id.file_name)).setText("ab.json");
        backup.findViewById(R.id.save_btn).performClick();
        // A fresh temporary folder keeps files from earlier runs out of the read below.
        File folder = Files.createTempDirectory("backup").toFile();
        pick(backup, folder.getPath());

        // The file is read as UTF-8 and parsed whole. Entries sit in the "data" array in the order
        // they were seeded, with each entry's events nested under "events".
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(folder, "ab.json").toPath()), StandardCharsets.UTF_8));
        JSONObject person = json.getJSONArray("data").getJSONObject(0);
        assertEquals("Ann", person.getString("FName"));
        assertEquals("1990-03-25", person.getJSONArray("events").getJSONObject(0).getString("DATE"));
        // Only a non-empty PHOTO value is required, not its exact form.
        assertTrue(person.getString("PHOTO").length() > 0);
        assertEquals("Bob", json.getJSONArray("data").getJSONObject(1).getString("FName"));

        // A folder that can't be written is told.
        backup.findViewById(R.id.save_btn).performClick();
        // The "gone" subfolder is never created, so writing into it fails and the screen answers
        // with the msg_not_saved toast instead of a file.
        pick(backup, new File(folder, "gone").getPath());
        assertEquals(backup.getString(R.string.msg_not_saved), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBackupRestoresIntoEmptyTablesOntoTheMainListAndArmsItsReminders() throws Exception {
        ann();
        // Every event row gets a reminder at 09:30, so the restore has something to arm.
        new EventsDbHelper(AppHost.app(), 1).getWritableDatabase().execSQL("update EventsDB set REMINDER = '1', TIME = '09:30', BEFORE_NOM = 1, BEFORE_TYPE = 1");
        File file = File.createTempFile("backup", ".json");
        // The export covers only the "data" list and is written as UTF-8, the same form the backup
        // test reads.
        Files.write(file.toPath(), new ContactsExporter(AppHost.app()).exportJson(Collections.singletonList("data")).getBytes(StandardCharsets.UTF_8));
        // Both tables are emptied after the export, so anything found afterwards can only have
        // come from the restore.
        new ContactsDatabaseHelper(AppHost.app(), 4).getWritableDatabase().delete("ContactsVID", null, null);
        new EventsDbHelper(AppHost.app(), 1).getWritableDatabase().delete("EventsDB", null, null);

        RestoreActivity restore = fromMenu(R.id.menu_restore, RestoreActivity.class);
        restore.findViewById(R.id.restore_path).performClick();
        pick(restore, file.getPath());
        // Once the file is picked, the screen shows str_restore_data, meaning it found app entries
        // to offer.
        assertEquals(restore.getString(R.string.str_restore_data), ((TextView) restore.findViewById(R.id.restore_content)).getText().toString());
        restore.findViewById(R.id.restore_btn).performClick();
        // settle runs before any table is read, giving work queued by the restore its turn.
        AppHost.settle();

        Cursor c = new ContactsDatabaseHelper(AppHost.app(), 4).getReadableDatabase().rawQuery("select FName, PHOTO from ContactsVID where LOOKUP = 'LOOKUP1'", null);
        assertTrue(c.moveToFirst());
        assertEquals("Ann", c.getString(0));
        // The stored PHOTO name must lead to a real, non-empty file, so the photo itself comes
        // back, not only its name.
        assertTrue(new File(AppHost.app().getFilesDir(), c.getString(1)).length() > 0);
        boolean armed = false;
        // Any scheduled alarm whose PendingIntent carries ReminderAlarm.ACTION counts as armed.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(AppHost.app().getSystemService(android.app.AlarmManager.class)).getScheduledAlarms())
            armed |= ReminderAlarm.ACTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction());
        assertTrue(armed);
        // A newly started main screen loads its list from the tables, and its rows use the key
        // "Fname".
        ContactManager manager = ContactManagerTest.start();
        boolean listed = false;
        for (HashMap<String, String> row : manager.contactList) listed |= "Ann".equals(row.get("Fname"));
        assertTrue(listed);
    }

    @Test
    public void aFileWithNothingKnownRestoresNothingAndSaysSo() throws Exception {
        File file = File.createTempFile("other", ".json");
        // The JSON is valid but holds only a "notes" key, none of which the restore screen reads.
        Files.write(file.toPath(), "{\"notes\":[]}".getBytes(StandardCharsets.UTF_8));
        RestoreActivity restore = fromMenu(R.id.menu_restore, RestoreActivity.class);
        restore.findViewById(R.id.restore_path).performClick();
        pick(restore, file.getPath());
        assertEquals(restore.getString(R.string.str_restore_none), ((TextView) restore.findViewById(R.id.restore_content)).getText().toString());
        // With nothing to restore, the restore button is hidden, not just disabled.
        assertEquals(View.GONE, restore.findViewById(R.id.restore_btn).getVisibility());
    }

    @Test
    public void theProviderAnswersAPrefAndListsPhotos() throws Exception {
        ann();
        // The provider's getType is used to read a preference: the path segment names the key, and
        // the answer is its value.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putString("VK_id", "42").commit();
        // Registering DBProvider under this authority lets the resolver calls below reach it.
        Robolectric.setupContentProvider(DBProvider.class, "com.galnotec.vid_lite.provider");
        Uri base = Uri.parse("content://com.galnotec.vid_lite.provider/");
        assertEquals("42", AppHost.app().getContentResolver().getType(Uri.withAppendedPath(base, "VK_id")));
        Cursor photos = AppHost.app().getContentResolver().query(Uri.withAppendedPath(base, "photo"), null, null, null, null);
        boolean found = false;
        while (photos.moveToNext()) found |= photos.getString(0).equals("Avatar_01.jpg");
        assertTrue(found);
    }
}
