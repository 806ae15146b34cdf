/*
 * Robolectric tests of ContactAdder, the screen that creates or edits a person and saves to the
 * app's tables or to the phone's contacts. Static helpers walk its dialogs: latest finds the open
 * dialog, choose clicks a list item by its text, ok presses the positive button, newPerson fills a
 * name, a date and a nickname, addEntry adds one more entry, and cropPhoto runs the pick-and-crop
 * flow. After yesButton, a chooser offers app_name for the app tables or str_Contacts for the
 * phone. Tests then query EventsDB, ContactsVID or the database AppHost.contacts exposes.
 * announcements collects the "dbchange" broadcasts a save sends.
 */
package com.galnotec.vid_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactAdderTest {

    static AlertDialog latest() {
        // Only the newest dialog is ever driven, so helpers must run in the order the screen opens
        // its dialogs.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void choose(String item) {
        ListView list = latest().getListView();
        // Items are matched on their toString text, which for these lists is the label shown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                // performItemClick gets a fresh view for position i, which is enough to fire the
                // list's click listener.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Settling right after the click lets whatever the choice queued finish before the
                // caller goes on.
                AppHost.settle();
                return;
            }
        }
        // An item missing from the list fails the test with its text as the message.
        throw new AssertionError(item);
    }

    static void ok() {
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    static ContactAdder open(Intent extras) {
        // setClass keeps the caller's extras and only aims the intent at ContactAdder.
        return Robolectric.buildActivity(ContactAdder.class, extras.setClass(AppHost.app(), ContactAdder.class)).setup().get();
    }

    /** Name "Eve", born 2001-06-01, nickname "Evie". */
    static ContactAdder newPerson() {
        ContactAdder adder = open(new Intent().putExtra("from", "data"));
        adder.nameEditText.setText("Eve");
        adder.dateView.performClick();
        // The date dialog's custom view holds a LinearLayout whose first child is the date field.
        LinearLayout root = (LinearLayout) ((ViewGroup) latest().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((TextView) root.getChildAt(0)).setText("01 Jun 2001");
        root.getChildAt(0).setTag("2001-06-01");
        ok();
        // The last child of entryContainer is the "+" row that adds an entry.
        adder.entryContainer.getChildAt(adder.entryContainer.getChildCount() - 1).performClick();
        // entryLabels[1] is the label whose entry lands in NICK, as the first test checks.
        choose(adder.entryLabels[1]);
        ((EditText) ((ViewGroup) latest().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Evie");
        ok();
        return adder;
    }

    static Cursor query(String db, String sql) {
        // "events" picks the EventsDB helper; any other name picks the contacts helper.
        return (db.equals("events") ? new EventsDbHelper(AppHost.app(), 1) : new ContactsDatabaseHelper(AppHost.app(), 4))
                .getReadableDatabase().rawQuery(sql, null);
    }

    /** The "dbchange" broadcasts from now on. */
    static List<Intent> announcements() {
        List<Intent> announced = new ArrayList<>();
        // The receiver stays registered for the rest of the test and appends to the returned list,
        // so a test takes the list before acting.
        LocalBroadcastManager.getInstance(AppHost.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent);
            }
        }, new IntentFilter("dbchange"));
        return announced;
    }

    @Test
    public void aNewPersonSavedToTheAppIsStoredAndAnnounced() {
        List<Intent> announced = announcements();
        ContactAdder adder = newPerson();
        adder.yesButton.performClick();
        choose(adder.getString(R.string.app_name));

        Cursor c = query("contacts", "select FName, NICK, LOOKUP from ContactsVID");
        assertTrue(c.moveToFirst());
        assertEquals("Eve", c.getString(0));
        assertEquals("Evie", c.getString(1));
        // The generated LOOKUP links the contact row to its events row.
        String lookup = c.getString(2);
        c = query("events", "select DATE, EV_TYPE from EventsDB where LOOKUP = '" + lookup + "'");
        assertTrue(c.moveToFirst());
        assertEquals("2001-06-01", c.getString(0));
        // EV_TYPE 3 matches ContactsContract's birthday event type, the same value the phone save
        // writes as data2.
        assertEquals(3, c.getInt(1));
        // The first broadcast carries action ADD and the first name.
        assertEquals("ADD", announced.get(0).getStringExtra("action"));
        assertEquals("Eve", announced.get(0).getStringExtra("Fname"));
    }

    @Test
    public void nameAndDateAreRequired() {
        ContactAdder adder = open(new Intent().putExtra("from", "data"));
        adder.nameEditText.setText("Eve");
        // No date was set, so the save stops at the msg_Required_info dialog and writes nothing.
        adder.yesButton.performClick();
        assertEquals(adder.getString(R.string.msg_Required_info), ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, query("contacts", "select * from ContactsVID").getCount());
    }

    @Test
    public void anEntryIsEditedAndAnotherRemoved() {
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", "1990-03-25", 3, "Birthday");
        new ContactsDatabaseHelper(AppHost.app(), 4).getWritableDatabase().execSQL("update ContactsVID set NICK = 'Annie', TELNOMBER = '555'");
        // The extras lookup, from and id name the existing row to edit.
        ContactAdder adder = open(new Intent().putExtra("lookup", "LOOKUP1").putExtra("from", "data").putExtra("id", 1L));
        ViewGroup nick = null, phone = null;
        // The upper bound skips the last child, the "+" row.
        for (int i = 0; i < adder.entryContainer.getChildCount() - 1; i++) {
            ViewGroup row = (ViewGroup) adder.entryContainer.getChildAt(i);
            String value = ((TextView) row.findViewById(R.id.entry_val)).getText().toString();
            if (value.equals("Annie")) nick = row;
            if (value.equals("555")) phone = row;
        }
        // Deleting the phone row leaves TELNOMBER null after the save.
        phone.findViewById(R.id.del_image).performClick();
        // Tapping the nickname's value opens an edit dialog whose custom view has one text field.
        nick.findViewById(R.id.entry_val).performClick();
        ((EditText) ((ViewGroup) latest().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Nan");
        ok();
        adder.yesButton.performClick();
        choose(adder.getString(R.string.app_name));

        Cursor c = query("contacts", "select NICK, TELNOMBER from ContactsVID where LOOKUP = 'LOOKUP1'");
        assertTrue(c.moveToFirst());
        assertEquals("Nan", c.getString(0));
        assertNull(c.getString(1));
    }

    @Test
    public void savingToThePhoneWritesTheRawContactAndItsEvent() {
        // AppHost.contacts is taken before the save so its db can be queried afterwards.
        AppHost.Contacts contacts = AppHost.contacts();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        ContactAdder adder = newPerson();
        adder.yesButton.performClick();
        choose(adder.getString(R.string.str_Contacts));

        assertEquals(1, contacts.db.rawQuery("select * from raw_contacts", null).getCount());
        // In the phone store, the event row keeps its date in data1 and its type in data2 as text.
        Cursor c = contacts.db.rawQuery("select data1, data2 from data where mimetype = 'vnd.android.cursor.item/contact_event'", null);
        assertTrue(c.moveToFirst());
        assertEquals("2001-06-01", c.getString(0));
        assertEquals("3", c.getString(1));
    }

    @Test
    public void aPickedPhotoIsCroppedIntoTheAvatar() throws Exception {
        ContactAdder adder = open(new Intent().putExtra("from", "data"));
        cropPhoto(adder);

        // The avatar's tag becomes "1" once a cropped picture is set.
        assertEquals("1", adder.avatarImage.getTag());
        android.graphics.Bitmap avatar = ((android.graphics.drawable.BitmapDrawable) adder.avatarImage.getDrawable()).getBitmap();
        // The 300x200 picture comes out as a 110x110 avatar after cropping.
        assertEquals(110, avatar.getWidth());
        assertEquals(110, avatar.getHeight());
    }

    /** The avatar is tapped, a 300x200 picture picked and cropped. */
    static void cropPhoto(ContactAdder adder) throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File picked = java.io.File.createTempFile("picked", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        adder.avatarImage.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(adder).getNextStartedActivityForResult();
        // The tap starts an ACTION_OPEN_DOCUMENT request, answered here with the temp file's Uri.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(adder).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));

        // Handing back the picture makes the screen start a crop request next.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(adder).getNextStartedActivityForResult();
        // CropImageActivity runs on that intent, and its result code and intent are passed back to
        // ContactAdder as the crop answer.
        android.app.Activity cropper = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, crop.intent).setup().get();
        shadowOf(adder).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Adds an entry of the given kind from the "+" row; its dialog's first field gets the text. */
    static void addEntry(ContactAdder adder, int kind, String text) {
        adder.entryContainer.getChildAt(adder.entryContainer.getChildCount() - 1).performClick();
        choose(adder.entryLabels[kind]);
        android.view.View first = ((ViewGroup) latest().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // Kind 0 is an event: its first field is a layout whose own first child is the date text,
        // and that text's tag holds the stored date.
        if (kind == 0) {
            first = ((ViewGroup) first).getChildAt(0);
            first.setTag("2010-07-10");
        }
        ((TextView) first).setText(text);
        ok();
    }

    @Test
    public void aNewPersonWithTwoEventsIsListedOnceForEach() {
        // The main screen is started before the save, so the test sees how its list responds to
        // the new entry.
        ContactManager manager = ContactManagerTest.start();
        ContactAdder adder = newPerson();
        addEntry(adder, 0, "10 Jul 2010");
        adder.yesButton.performClick();
        choose(adder.getString(R.string.app_name));
        AppHost.settle();

        assertEquals(2, query("events", "select * from EventsDB").getCount());
        List<String> dates = new ArrayList<>();
        // The main list has a row per event, so a person with two events shows twice, with two
        // different dates.
        for (java.util.HashMap<String, String> row : manager.contactList) if ("Eve".equals(row.get("Fname"))) dates.add(row.get("date"));
        assertEquals(2, dates.size());
        assertTrue(!dates.get(0).equals(dates.get(1)));
    }

    @Test
    public void thePersonScreensEditItemUpdatesTheEntry() {
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", "1990-03-25", 3, "Birthday");
        ContactEvents events = ContactEventsTest.open("data", "LOOKUP1");
        // Menu item 1 of the person screen opens ContactAdder for editing.
        shadowOf(events).clickMenuItem(1);
        ContactAdder adder = Robolectric.buildActivity(ContactAdder.class, shadowOf(events).getNextStartedActivity()).setup().get();
        adder.nameEditText.setText("Anna");
        adder.yesButton.performClick();
        choose(adder.getString(R.string.app_name));

        Cursor c = query("contacts", "select FName from ContactsVID");
        // Editing updates the existing row rather than adding a second one.
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals("Anna", c.getString(0));
    }

    @Test
    public void anEntryMovedToThePhoneLeavesTheApp() {
        // A phone contact is seeded first, so the phone store already holds a contact when the
        // move happens.
        AppHost.contacts().birthday(7, "Bob", "Stone", "1980-01-01");
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", "1990-03-25", 3, "Birthday");
        ContactEvents events = ContactEventsTest.open("data", "LOOKUP1");
        shadowOf(events).clickMenuItem(1);
        ContactAdder adder = Robolectric.buildActivity(ContactAdder.class, shadowOf(events).getNextStartedActivity()).setup().get();
        adder.yesButton.performClick();
        choose(adder.getString(R.string.str_Contacts));
        // Saving to the phone removes the entry from ContactsVID.
        assertEquals(0, query("contacts", "select * from ContactsVID").getCount());
    }

    @Test
    public void anEntryMovedToThePhoneTakesItsNewAvatar() throws Exception {
        AppHost.Contacts contacts = AppHost.contacts();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // Ann has a stored 4x4 photo.
        BackupRestoreTest.ann();
        ContactAdder adder = open(new Intent().putExtra("lookup", "LOOKUP1").putExtra("from", "data").putExtra("id", 1L));
        cropPhoto(adder);
        adder.yesButton.performClick();
        choose(adder.getString(R.string.str_Contacts));
        // The photo row's data15 blob decodes to the cropped picture, 110 pixels wide, not the
        // stored 4x4 one.
        Cursor c = contacts.db.rawQuery("select data15 from data where mimetype = 'vnd.android.cursor.item/photo'", null);
        assertTrue(c.moveToFirst());
        assertEquals(110, android.graphics.BitmapFactory.decodeByteArray(c.getBlob(0), 0, c.getBlob(0).length).getWidth());
    }

    @Test
    public void aFailedSaveToThePhoneIsToldAndAnnouncesNothing() {
        // The phone's contacts can't be written: the batch fails.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        List<Intent> announced = announcements();
        ContactAdder adder = newPerson();
        adder.yesButton.performClick();
        choose(adder.getString(R.string.str_Contacts));
        assertEquals(adder.getString(R.string.msg_not_saved), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A failed save sends no dbchange broadcast.
        assertTrue(announced.isEmpty());
    }

    @Test
    public void aPhoneContactKeepsItsLastName() {
        AppHost.contacts();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        ContactAdder adder = newPerson();
        // entryLabels[2] adds the last name.
        addEntry(adder, 2, "Stone");
        adder.yesButton.performClick();
        choose(adder.getString(R.string.str_Contacts));

        ContactManager manager = ContactManagerTest.start();
        // trim ignores spaces around the stored last name. Index 1 is where the test expects the
        // new person in the main list.
        assertEquals("Stone", manager.contactList.get(1).get("Lname").trim());
        assertEquals("Eve", manager.contactList.get(1).get("Fname"));
    }
}
