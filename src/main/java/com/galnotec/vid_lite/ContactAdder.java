/*
 * Shows a form to create or edit a person with a name, a main event, further events, nickname,
 * family and middle name, phone, e-mail and a cropped avatar, and saves it into the app's SQLite
 * tables or the phone's contacts. Without a "lookup" extra the form starts empty; with one it is
 * filled from the source's table and the matching EventsDB rows. Each container row carries a
 * String[] tag that saving reads, and the "+" view is always the container's last child. Both save
 * paths announce people and events through local "dbchange" broadcasts and on success leave via
 * onBackPressed, which closes the databases.
 */
package com.galnotec.vid_lite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps the form's state in fields that the inner listeners and both save methods share; the two
 * database handles exist only after onCreate in edit mode, or after saveEntry for a new person.
 */
@SuppressLint("NewAPI")
public class ContactAdder extends AppCompatActivity {

    TextView dateView;
    TextView labelView;
    TextView nameLabelView;
    EditText nameEditText;
    ImageView avatarImage;
    TextView plusView;

    Context context;
    Resources resources;
    SharedPreferences preferences;
    ActionBar actionBar;
    LayoutInflater inflater;

    ViewGroup entryContainer;
    Button yesButton;
    Button noButton;

    InputMethodManager inputMethodManager;
    ArrayAdapter<String> suggestionAdapter;


    /**
     * EV_ID values of stored events that saveToContacts has copied into the contacts provider;
     * they are deleted from EventsDB only after its second batch succeeds.
     */
    private ArrayList<String> removedEventIds = new ArrayList<>();
    /**
     * Event types of the events loaded in edit mode, one per event in load order;
     * RemoveEntryListener takes out the first matching type when an event row is removed.
     */
    ArrayList<Integer> eventTypes = new ArrayList<>();
    /**
     * Labels compared against tag element 0: index 0 marks an event row, 1 nickname, 2 family
     * name, 3 middle name, 4 phone and 5 e-mail, as both save methods use them.
     */
    String[] entryLabels;

    private ContactsDatabaseHelper contactsDbHelper;
    private SQLiteDatabase contactsDb;
    private EventsDbHelper eventsDbHelper;
    private SQLiteDatabase eventsDb;

    /**
     * Used in edit mode for the stored fields and in saveEntry for a row count, and closed after
     * each use.
     */
    private Cursor contactCursor;
    /**
     * Only set in edit mode; saveEntry scans it to skip events whose date and label are unchanged,
     * and it is closed on save or when leaving.
     */
    private Cursor eventCursor;

    /**
     * Row ID of the edited person, 0 when the intent has none; saveToContacts overwrites it with
     * the new raw contact id.
     */
    private Long contactId;
    String lookupKey;
    String sourceType;
    String tableName;

    /**
     * Number of events in the form, counting the one in dateView; edit mode sets it to the stored
     * event count and each removed event row lowers it. It is sent as "nEvent" and seeds the
     * "isfollow" countdown.
     */
    int eventCount = 1;
    int maxEventCount = 3;

    /**
     * Reused across a save; eventValues is cleared after each event write, contactValues is not.
     */
    private ContentValues contactValues = new ContentValues();
    private ContentValues eventValues = new ContentValues();

    /**
     * The user's "SdfApp" pattern and the same pattern with its year part stripped, built in
     * onCreate.
     */
    String yearlessPattern;
    String dateFormatPattern;
    /**
     * shortDateFormat (MM-dd) and isoDateFormat (yyyy-MM-dd) read and write stored dates;
     * displayDateFormat and fullDateFormat are the yearless and full forms shown to the user.
     */
    SimpleDateFormat shortDateFormat;
    SimpleDateFormat isoDateFormat;
    SimpleDateFormat fullDateFormat;
    SimpleDateFormat displayDateFormat;

    /**
     * photoFileName is the stored avatar's name in the files directory, null when there is none or
     * its file is missing; tempAvatarFile holds the latest crop and is created on the first one.
     */
    String photoFileName;
    File tempAvatarFile;


    /**
     * Writes the form into the app's own tables: a new person gets a ContactsVID row with lookup
     * "LOOKUP"+n plus fresh EventsDB rows, while an edited person has its row and changed events
     * written back by key. Only for a new person are ADD broadcasts sent, one per event, with
     * "isfollow" true while more follow. Ends by closing the event cursor and leaving the screen.
     */
    public void saveEntry() {

        Intent intent = new Intent("dbchange");

        long uniqueId;

        // A new person has no databases open yet, so they are opened here and the table is fixed
        // to ContactsVID.
        if (lookupKey == null) {

            contactsDbHelper = new ContactsDatabaseHelper(context, 4);
            eventsDbHelper = new EventsDbHelper(context, 1);
            contactsDb = contactsDbHelper.getWritableDatabase();
            eventsDb = eventsDbHelper.getWritableDatabase();
            tableName = "ContactsVID";

            intent.putExtra("from", "data");

            contactCursor = contactsDb.query(tableName, new String[]{"ID"}, null, null, null, null, null);
            // The new id is the current row count plus one: with 4 rows, uniqueId is 5 and the
            // lookup key becomes "LOOKUP5".
            uniqueId = contactCursor.getCount() + 1;
            contactCursor.close();

            intent.putExtra("lookup", "LOOKUP" + uniqueId);

            contactValues.put("LOOKUP", "LOOKUP" + uniqueId);

        } else {
            // Editing keeps the id, lookup key and source passed in by the intent.
            uniqueId = contactId;
            intent.putExtra("lookup", lookupKey);
            intent.putExtra("from", sourceType);
        }

        intent.putExtra("action", "ADD");
        intent.putExtra("id", uniqueId + "");
        // These extras are preset empty so each key is present even when the form has no such row;
        // the entry loop below overwrites the ones it finds.
        intent.putExtra("Suff", "");
        intent.putExtra("Pref", "");
        intent.putExtra("Nick", "");
        intent.putExtra("union", "");
        intent.putExtra("Mname", "");
        intent.putExtra("Lname", "");
        intent.putExtra("nEvent", eventCount + "");

        intent.putExtra("Fname", nameEditText.getText().toString());
        contactValues.put("FName", nameEditText.getText().toString());

        boolean isEventNew;
        String date;

        // Tag "1" means a crop was made in this session; its file is moved to
        // "Avatar_0"+id+".jpg", so id 5 gives Avatar_05.jpg. Without a crop an existing photo name
        // is kept.
        if (((String) avatarImage.getTag()).contentEquals("1")) {

            File file = new File(context.getFilesDir(), "Avatar_0" + uniqueId + ".jpg");

            if (tempAvatarFile.renameTo(file))
                tempAvatarFile.delete();

            contactValues.put("PHOTO", file.getName());

        } else if(photoFileName != null)
            contactValues.put("PHOTO", photoFileName);

        // tag layout: label, date, event type, event label[, event id]
        String[] dateViewTag = (String[]) dateView.getTag();
        // Element 1 is the date as stored in the tag, element 2 the event type as a number string,
        // element 3 the label.
        date = dateViewTag[1];

        isEventNew = true;

        // An event counts as new unless the cursor has a row with the same date and label, so an
        // unchanged main event is not rewritten. The cursor is rewound first because the same scan
        // runs again for each event row.
        if(eventCursor != null){

            eventCursor.moveToPosition(-1);

            while (eventCursor.moveToNext()) {
                if (eventCursor.getString(0).contentEquals(date) &&
                        eventCursor.getString(1).contentEquals(dateViewTag[3]))
                    isEventNew = false;
            }
        }

        if (isEventNew) {

            intent.putExtra("date", date);
            eventValues.put("DATE", date);
            intent.putExtra("type", Integer.valueOf(dateViewTag[2]));
            eventValues.put("EV_TYPE", Integer.valueOf(dateViewTag[2]));
            intent.putExtra("name", dateViewTag[3]);
            eventValues.put("LABEL", dateViewTag[3]);
            intent.putExtra("rem", "0");
            eventValues.put("REMINDER", "0");

            // A new person's event is inserted under the new lookup key; an edited one is written
            // with replaceOrThrow together with its EV_ID from tag element 4, and that call throws
            // on failure instead of returning -1.
            if (lookupKey == null) {
                eventValues.put("LOOKUP", "LOOKUP" + uniqueId);
                eventsDb.insert("EventsDB", null, eventValues);
            } else{
                eventValues.put("EV_ID", dateViewTag[4]);
                eventValues.put("LOOKUP", lookupKey);
                eventsDb.replaceOrThrow("EventsDB", null, eventValues);
            }
        }

        // Cleared so no column of the main event carries over into the rows written below.
        eventValues.clear();


        int entryCount = entryContainer.getChildCount();
        String[] entryViewTag;

        // the last child is the "+" view
        for (int i = 0; i < entryCount - 1; i++) {

            entryViewTag = (String[]) entryContainer.getChildAt(i).getTag();

            // Rows are matched by label text alone; if two rows share a label, the later one's
            // value is kept.
            if (entryViewTag[0].contentEquals(entryLabels[1])) {

                intent.putExtra("Nick", entryViewTag[1]);
                contactValues.put("NICK", entryViewTag[1]);

            }
            if (entryViewTag[0].contentEquals(entryLabels[2])) {

                // Family and middle name extras get a leading space, unlike the values stored in
                // the table.
                intent.putExtra("Lname", " " + entryViewTag[1]);
                contactValues.put("LName", entryViewTag[1]);

            }
            if (entryViewTag[0].contentEquals(entryLabels[3])) {

                intent.putExtra("Mname", " " + entryViewTag[1]);
                contactValues.put("MName", entryViewTag[1]);

            }
            if (entryViewTag[0].contentEquals(entryLabels[4])) {

                // Phone and e-mail go only to the table, not into the broadcast.
                contactValues.put("TELNOMBER", entryViewTag[1]);

            }
            if (entryViewTag[0].contentEquals(entryLabels[5])) {

                contactValues.put("EMAIL_ADDR", entryViewTag[1]);

            }
        }


        // Number of events besides the main one; for eventCount 3 it is 2.
        final int eventNumber = eventCount - 1;

        // A new person is inserted and announced together with the main event; "isfollow" tells
        // the receiver whether more event broadcasts follow.
        if (lookupKey == null) {

            contactsDb.insert(tableName, null, contactValues);

            intent.putExtra("isfollow", false);
            if (eventNumber > 0)
                intent.putExtra("isfollow", true);

            // The intent is copied because the same object keeps changing for the next events.
            // sendBroadcast returns false when no receiver is registered, and then the "size"
            // entry in the com.vdates.LIST preferences is reset to 0.
            if (!LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intent))) {
                SharedPreferences alarmatesPreferences = getSharedPreferences("com.vdates.LIST", MODE_PRIVATE);
                alarmatesPreferences.edit().putInt("size", 0).apply();
            }

        } else {
            // Edit mode writes the row back with its original ID and lookup key through
            // replaceOrThrow.
            contactValues.put("ID", contactId);
            contactValues.put("LOOKUP", lookupKey);

            contactsDb.replaceOrThrow(tableName, null, contactValues);
        }


        int i;
        int eventViewTagCount;
        String[] eventViewTag;
        // Countdown of events still to announce, starting at eventNumber.
        int currentEvent = eventNumber;
        int eventEntryCount = entryContainer.getChildCount();

        for (i = 0; i < eventEntryCount - 1; i++) {

            eventViewTag = (String[]) entryContainer.getChildAt(i).getTag();
            isEventNew = true;

            // Only rows whose tag element 0 is the event label are events; the other rows were
            // handled above.
            if (eventViewTag[0].contentEquals(entryLabels[0])) {

                date = eventViewTag[1];

                if(eventCursor != null){

                    eventCursor.moveToPosition(-1);

                    while (eventCursor.moveToNext()) {
                        if (eventCursor.getString(0).contentEquals(date) &&
                                eventCursor.getString(1).contentEquals(eventViewTag[3]))
                            isEventNew = false;
                    }
                }

                if (isEventNew) {

                    intent.putExtra("date", date);
                    intent.putExtra("type", Integer.valueOf(eventViewTag[2]));
                    intent.putExtra("name", eventViewTag[3]);
                    intent.putExtra("rem", "0");

                    eventValues.put("DATE", date);
                    eventValues.put("EV_TYPE", Integer.valueOf(eventViewTag[2]));
                    eventValues.put("LABEL", eventViewTag[3]);
                    eventValues.put("REMINDER", "0");

                    if (lookupKey == null) {
                        eventValues.put("LOOKUP", "LOOKUP" + uniqueId);
                        eventsDb.insert("EventsDB", null, eventValues);

                        // With eventCount 3 the countdown starts at 2: the first extra event
                        // leaves 1 and keeps "isfollow" true, the second reaches 0 and sends
                        // false, marking the last broadcast.
                        currentEvent--;
                        if (currentEvent == 0)
                            intent.putExtra("isfollow", false);

                        if (!LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intent))) {
                            SharedPreferences alarmatesPreferences = getSharedPreferences("com.vdates.LIST", MODE_PRIVATE);
                            alarmatesPreferences.edit().putInt("size", 0).apply();
                        }

                    } else {

                        // An event added in this session has no EV_ID in its tag (fewer than five
                        // elements) and is inserted; a stored one carries its EV_ID and is written
                        // with replaceOrThrow.
                        eventViewTagCount = eventViewTag.length;

                        if (eventViewTagCount < 5) {
                            eventValues.put("LOOKUP", lookupKey);
                            eventsDb.insert("EventsDB", null, eventValues);
                        } else {
                            eventValues.put("EV_ID", eventViewTag[4]);
                            eventValues.put("LOOKUP", lookupKey);
                            eventsDb.replaceOrThrow("EventsDB", null, eventValues);
                        }
                    }
                    eventValues.clear();
                }
            }
        }

        // The cursor is closed here and, if still set, again in onBackPressed.
        if(eventCursor != null)
            eventCursor.close();

        onBackPressed();
    }

    /**
     * Copies the form into the phone's contacts as a new local raw contact in two batches: the
     * first creates it with given name, main event and photo, the second uses the returned raw id
     * for nickname, phone, e-mail, family and middle name and the other events. When an existing
     * entry is edited, a DEL_PERS broadcast comes first and the local row and copied events are
     * deleted after the second batch. A failed batch shows msg_not_saved and keeps the screen
     * open.
     */
    public void saveToContacts() {

        // The edited entry's row ID, before contactId becomes the new raw contact's.
        final long entryId = contactId;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Null account type and name create a raw contact with no sync account; its insert is
        // operation 0, which the next operations reference.
        operations.add(ContentProviderOperation.
                newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // withValueBackReference fills RAW_CONTACT_ID from result 0 of this batch, since the raw
        // contact's id is not known before applyBatch.
        operations.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, nameEditText.getText().toString())
                .build());

        String[] dateViewTag = (String[]) dateView.getTag();

        // The main event's date goes to the provider as the tag holds it, without the format
        // conversion applied to the other events.
        String date = dateViewTag[1];

        ContentProviderOperation.Builder dateBuilder = ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, date)
                .withValue(ContactsContract.CommonDataKinds.Event.TYPE,
                        Integer.valueOf(((String[]) dateView.getTag())[2]));

        // Only the custom event type carries a LABEL, taken from the label view's text.
        if (Integer.valueOf(((String[]) dateView.getTag())[2]) == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)
            dateBuilder.withValue(ContactsContract.CommonDataKinds.Event.LABEL, labelView.getText().toString());

        // When editing, the main event's EV_ID is kept for deletion from EventsDB once the copy
        // succeeds.
        if(lookupKey != null && ((String[])dateView.getTag()).length > 4)
            removedEventIds.add(((String[])dateView.getTag())[4]);

        operations.add(dateBuilder.build());


        // The photo comes from the temporary crop when there is a new one (tag "1"), otherwise
        // from the stored file when editing. It is decoded and written as a quality-100 JPEG into
        // the Photo data row.
        boolean newCrop = ((String)avatarImage.getTag()).contentEquals("1");
        if(newCrop || photoFileName != null){

            String filename = newCrop ? tempAvatarFile.getName() : photoFileName;

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bitmap avatarBitmap = BitmapFactory.decodeFile(new File(getFilesDir(), filename).getPath());
            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());

            try {
                stream.close();

                // The crop's bytes are already in the builder, so the temporary file is deleted
                // before the batch runs; a stored photo file is left in place.
                if (newCrop)
                    tempAvatarFile.delete();

            } catch (IOException e) {
                e.printStackTrace();
            }

            operations.add(builder.build());
        }

        try {
            // Result 0 is the raw contact insert, and the last segment of its URI is the raw
            // contact id. If the batch throws, nothing more is written or announced.
            contactId = Long.valueOf(getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations)[0].uri.getLastPathSegment());
            // For an edited entry, DEL_PERS tells receivers to drop the person under the old
            // lookup key; sendBroadcastSync delivers it before the ADD below is built.
            if (lookupKey != null) {

                Intent intent = new Intent("dbchange");
                intent.putExtra("from", sourceType);
                intent.putExtra("action", "DEL_PERS");

                intent.putExtra("id", contactId);
                intent.putExtra("isfollow", true);
                intent.putExtra("lookup", lookupKey);

                LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
            }
        } catch (Exception e) {
            Toast.makeText(context, R.string.msg_not_saved, Toast.LENGTH_LONG).show();
            return;
        }

        // The new person is announced with source "cont" and the raw contact id as both id and
        // lookup; the date, type and label extras describe the main event.
        Intent intent = new Intent("dbchange");
        intent.putExtra("from", "cont");
        intent.putExtra("action", "ADD");
        intent.putExtra("id", contactId + "");
        intent.putExtra("lookup", contactId + "");
        intent.putExtra("Suff", "");
        intent.putExtra("union", "");
        intent.putExtra("Pref", "");
        intent.putExtra("Nick", "");
        intent.putExtra("Mname", "");
        intent.putExtra("Lname", "");
        intent.putExtra("nEvent", eventCount + "");
        intent.putExtra("Fname", nameEditText.getText().toString());
        intent.putExtra("date", date);
        intent.putExtra("type", Integer.valueOf(((String[]) dateView.getTag())[2]));
        intent.putExtra("name", labelView.getText().toString());
        intent.putExtra("rem", "0");

        // Second batch: the raw contact now exists, so rows use its id directly instead of back
        // references.
        operations = new ArrayList<>();

        // The name row of the first batch gets the family and middle name, only when such an entry exists.
        ContentProviderOperation.Builder nameBuilder = ContentProviderOperation.
                newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                        new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});

        int contactCount = entryContainer.getChildCount();
        boolean isName = false;
        String[] contactViewTag;

        // Each matching row becomes its own data insert; nickname gets TYPE_DEFAULT, phone
        // TYPE_MAIN and e-mail TYPE_HOME.
        for (int i = 0; i < contactCount - 1; i++) {

            contactViewTag = (String[]) entryContainer.getChildAt(i).getTag();

            if (contactViewTag[0].contentEquals(entryLabels[1])) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, contactId)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Nickname.NAME, contactViewTag[1])
                        .withValue(ContactsContract.CommonDataKinds.Nickname.TYPE, ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT)
                        .build());

                intent.putExtra("Nick", contactViewTag[1]);
            }

            if (contactViewTag[0].contentEquals(entryLabels[2])) {
                nameBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, contactViewTag[1]);
                isName = true;
                // Unlike saveEntry, the Lname and Mname extras here get no leading space.
                intent.putExtra("Lname", contactViewTag[1]);
            }

            if (contactViewTag[0].contentEquals(entryLabels[3])) {
                nameBuilder.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, contactViewTag[1]);
                isName = true;
                intent.putExtra("Mname", contactViewTag[1]);
            }

            if (contactViewTag[0].contentEquals(entryLabels[4])) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, contactId)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactViewTag[1])
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN)
                        .build());
            }

            if (contactViewTag[0].contentEquals(entryLabels[5])) {
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, contactId)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, contactViewTag[1])
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                        .build());
            }
        }

        if (isName) {
            operations.add(nameBuilder.build());
        }

        // With eventCount 1 the countdown is 0 and the ADD goes out without "isfollow" set;
        // otherwise it says event broadcasts follow.
        int currentEvent = eventCount - 1;

        if (currentEvent > 0)
            intent.putExtra("isfollow", true);

        // The person is announced before the second batch runs, so receivers hear of it even if
        // that batch fails.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);

        int i;
        int eventViewTagCount;
        String[] eventViewTag;
        String tempDate;


        // Walks the same rows again, now for events; each one sends its own ADD with the converted
        // date and adds an insert to the batch.
        for (i = 0; i < contactCount - 1; i++) {

            eventViewTag = (String[]) entryContainer.getChildAt(i).getTag();

            if (eventViewTag[0].contentEquals(entryLabels[0])) {
                tempDate = eventViewTag[1];

                // convert the displayed date back to the contacts storage format
                try {
                    // The length test picks the format: with "dd MMM yyyy" the yearless pattern is
                    // "dd MMM" (6 chars), so in an English locale "05 Mar" is written as "03-05",
                    // while the longer "05 Mar 1990" becomes "1990-03-05". On a parse error the
                    // text is stored unchanged.
                    if (tempDate.length() <= yearlessPattern.length())
                        tempDate = shortDateFormat.format(displayDateFormat.parse(tempDate));
                    else
                        tempDate = isoDateFormat.format(fullDateFormat.parse(tempDate));
                } catch (ParseException ignore) {
                }

                ContentProviderOperation.Builder eventBuilder = ContentProviderOperation.
                        newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValue(ContactsContract.Data.RAW_CONTACT_ID, contactId)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, tempDate)
                        .withValue(ContactsContract.CommonDataKinds.Event.TYPE, Integer.valueOf(eventViewTag[2]));

                if(Integer.valueOf(eventViewTag[2]) == ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM)
                    eventBuilder.withValue(ContactsContract.CommonDataKinds.Event.LABEL, eventViewTag[3]);


                intent.putExtra("date", tempDate);
                intent.putExtra("type", Integer.valueOf(eventViewTag[2]));
                intent.putExtra("name", eventViewTag[3]);

                eventViewTagCount = eventViewTag.length;
                // When editing, each stored event's EV_ID is queued for deletion from EventsDB
                // after the batch succeeds.
                if(lookupKey != null && eventViewTagCount > 4)
                    removedEventIds.add(eventViewTag[4]);

                // With eventCount 3 the countdown starts at 2: the first event row leaves 1 and
                // sends "isfollow" true, the second reaches 0 and sends false.
                intent.putExtra("isfollow",true);
                currentEvent--;
                if(currentEvent == 0)
                    intent.putExtra("isfollow", false);

                LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);

                operations.add(eventBuilder.build());
            }
        }

        try {
            // Local copies are removed only after the provider accepted both batches: queued
            // events by EV_ID and the person's row by the ID saved in entryId before contactId
            // changed.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);

            if(lookupKey != null) {
                for(String eventId : removedEventIds)
                    eventsDb.delete("EventsDB", "EV_ID = '" + eventId + "'", null);

                contactsDb.delete(tableName, "ID = '" + entryId + "'", null);
            }

            onBackPressed();
        } catch (Exception e) {
            Toast.makeText(context, R.string.msg_not_saved, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Delete-button handler for one row; display_text is the row's label, given back to the
     * suggestion list on removal, or "" for event rows so nothing is added.
     */
    class RemoveEntryListener implements View.OnClickListener {

        String display_text;

        RemoveEntryListener(String name) {
            display_text = name;
        }

        @Override
        public void onClick(View v) {

            // The delete image sits two levels below the row whose tag describes the entry.
            View del_line_entry = (View) v.getParent().getParent();
            String[] delViewTag = (String[])del_line_entry.getTag();


            if (delViewTag[0].contentEquals(entryLabels[0])){
                // indexOf gives a position, so remove(int) drops the first entry of that type; the
                // type must be in the list for this to succeed.
                eventTypes.remove(
                        eventTypes.
                                indexOf(
                                        Integer.valueOf(delViewTag[2])));

                // In edit mode a stored event (five-element tag) is deleted from EventsDB at once,
                // not at save time; events added in this session have no EV_ID and are only
                // dropped from the form.
                if (lookupKey != null && delViewTag.length == 5) {

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("EV_ID", delViewTag[4]);
                    contentValues.put("LOOKUP", lookupKey);
                    contentValues.put("DATE", delViewTag[1]);

                    eventsDb.delete("EventsDB", "EV_ID = '" + delViewTag[4] + "'", null);
                }
                eventCount--;
            }
            entryContainer.removeView(del_line_entry);

            if (!display_text.contentEquals(""))
                suggestionAdapter.add(display_text);
        }

    }

    /**
     * Opens a dialog to change a non-event row's value; labelIndex picks the title from
     * entryLabels and the keyboard type, and TextInputConfirmListener receives this listener and
     * the input field for the OK button.
     */
    class EditEntryListener implements View.OnClickListener {

        final ContactAdder adder = ContactAdder.this;

        View entryView;
        TextView valueView;
        TextView nameView;
        int labelIndex;

        EditEntryListener(View mEntryView, TextView mValueView, TextView mNameView, int mLabelIndex) {
            entryView = mEntryView;
            valueView = mValueView;
            nameView = mNameView;
            labelIndex = mLabelIndex;
        }

        @Override
        public void onClick(View vdelet) {

            EditText inputView = new EditText(context);
            inputView.setText(valueView.getText());

            AlertDialog.Builder mb = new AlertDialog.Builder(context);

            // Indexes 1 to 3 are names with word capitalisation, 4 a phone number and 5 an e-mail
            // address; any other index keeps the default input type.
            switch (labelIndex){
                case 1:
                case 2:
                case 3:
                    inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    break;
                case 4:
                    inputView.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case 5:
                    inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }

            mb.setTitle(entryLabels[labelIndex]);

            mb.setView(inputView);
            mb.setCancelable(true);

            mb.setPositiveButton(R.string.str_OkButton, new TextInputConfirmListener(this, inputView));

            mb.create();
            mb.show();
            // Toggles the soft keyboard so the dialog's field can be typed into right away.
            inputMethodManager.toggleSoftInput(2, 0);
        }
    }

    /**
     * Asks another app for one image with request code 1; onActivityResult then hands the picked
     * Uri to the cropper. From KitKat on the document picker is used, limited to openable items.
     */
    void launchImagePicker(){

        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.putExtra("return-data", true);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            pickIntent.setAction(Intent.ACTION_GET_CONTENT);
        else {
            pickIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        }

        startActivityForResult(pickIntent, 1);
    }

    /**
     * Handles both steps of choosing an avatar: request 1 carries the picked image and starts a
     * square crop, request 203 carries the crop, which is written to the temporary file and shown.
     * Any result other than RESULT_OK, including a cancelled crop, only shows msg_Other_app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode != RESULT_OK) {
            Toast.makeText(context, R.string.msg_Other_app, Toast.LENGTH_LONG).show();
            return;
        }
        if(requestCode == 203){

            Uri selectedUri = CropImage.getActivityResult(data).getUri();

            try{
                // The temporary file is created once in the app's files directory, readable and
                // writable by the owner only, and reused for later crops.
                if(tempAvatarFile == null){
                    tempAvatarFile = File.createTempFile("Avatar", null, context.getFilesDir());
                    tempAvatarFile.setWritable(true, true);
                    tempAvatarFile.setReadable(true,true);
                }

                FileOutputStream out = (FileOutputStream)getContentResolver().openOutputStream(Uri.fromFile(tempAvatarFile));
                Bitmap decodedPhoto =  BitmapFactory.decodeFile(selectedUri.getPath());
                // The crop is re-encoded at JPEG quality 80; the same Bitmap is then shown in the
                // avatar view.
                decodedPhoto.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
                avatarImage.setImageBitmap(decodedPhoto);

                // The cropper's output file and the previous photo file are deleted once the new
                // crop is stored.
                if(selectedUri != null)
                    new File(selectedUri.getPath()).delete();

                if(photoFileName != null)
                    new File(photoFileName).delete();

                // Tag "1" tells both save methods to use tempAvatarFile instead of photoFileName.
                avatarImage.setTag("1");

                plusView.setBackgroundResource(R.drawable.refresh);
            }
            catch (FileNotFoundException e){
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return;
        }
        else if (requestCode == 1) {
            // The cropper is set to a 1:1 rectangle of 110 by 110 pixels with guidelines and its
            // crop button titled with the OK string; its result comes back to onActivityResult.
            CropImage.ActivityBuilder cropImageActivity = CropImage.activity(data.getData());
            cropImageActivity.setGuidelines(CropImageView.Guidelines.ON);
            cropImageActivity.setCropShape(CropImageView.CropShape.RECTANGLE);
            cropImageActivity.setCropMenuCropButtonTitle(getString(R.string.str_OkButton));
            cropImageActivity.setAspectRatio(1, 1);
            cropImageActivity.setRequestedSize(110,110);

            cropImageActivity.start(ContactAdder.this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request code 1 covers the WRITE_CONTACTS request from onCreate and any other permission
     * asked with the same code. Each answer is logged to Firebase Analytics as GRANTED or DENIED;
     * granted ones are stored as true under the permission's name, and a granted
     * WRITE_EXTERNAL_STORAGE opens the image picker at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {

            // Empty results are ignored; denied permissions are only logged and nothing is stored
            // for them.
            if (grantResults.length > 0) {

                for (int i = 0; i < permissions.length; i++) {

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, permissions[i]);
                    bundle.putString(FirebaseAnalytics.Param.SUCCESS,
                            grantResults[i] == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED");
                    FirebaseAnalytics.getInstance(context).logEvent("RequestPermissionsResult", bundle);


                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        preferences.edit().putBoolean(permissions[i], true).apply();

                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            launchImagePicker();
                        }
                    }
                }
            }
        }
    }

    /**
     * The toolbar's up arrow leaves like the back key, so the same cleanup and transition run.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The databases, and the event cursor of edit mode, are closed after leaving. For a new
     * person who never saved, they are still null, and the resulting exception is swallowed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (eventCursor != null) eventCursor.close();
        try {
            contactsDb.close();
            eventsDb.close();
        }
        catch (Exception e){}

        // Replaces the default exit transition with the app's own animations.
        overridePendingTransition(R.anim.sample_anim_in, R.anim.sample_anim_out);
    }

    /**
     * Builds the form: the theme is chosen from the "theme" preference before super.onCreate so
     * the layout inflates with it, the date formats come from "SdfApp", and in edit mode the
     * stored person and events fill the views. The "+" view, the save and cancel buttons, the
     * contacts permission request and, outside social sources, the avatar picker are set up in
     * both modes.
     */
    @Override
    @SuppressLint("NewAPI")
    protected void onCreate(Bundle savedInstanceState) {

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Any value other than "Light", including no value, gives the dark theme.
        if(preferences.getString("theme", "Dark").contentEquals("Light"))
            setTheme(R.style.AppCompatLight);
        else
            setTheme(R.style.AppCompatDark);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = getResources();
        context = this;

        Intent sourceIntent = getIntent();
        lookupKey = sourceIntent.getStringExtra("lookup");
        sourceType = sourceIntent.getStringExtra("from");
        // All three extras are absent for a new person; a null lookupKey is what every later
        // branch treats as new.
        contactId = sourceIntent.getLongExtra("id", 0L);

        dateView = findViewById(R.id.new_BDate);
        plusView = findViewById(R.id.plus);
        labelView = findViewById(R.id.new_text_BDate);
        nameLabelView = findViewById(R.id.new_text_contFN);
        nameEditText = findViewById(R.id.new_contFN);
        avatarImage = findViewById(R.id.new_contImage);
        yesButton = findViewById(R.id.new_bot_yes);
        noButton = findViewById(R.id.new_bot_no);
        entryContainer = findViewById(R.id.new_cont_add_info);
        entryLabels = resources.getStringArray(R.array.str_new_Entry);

        // The suggestion list starts with every label and loses each one that already has a row;
        // RemoveEntryListener puts labels back.
        suggestionAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
        for (String label : entryLabels)
            suggestionAdapter.add(label);

        // Tag "0" means no new crop yet.
        this.avatarImage.setTag("0");

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new IconFactory(context).createIconFor(sourceType, true));
        actionBar.setTitle("  " + getString(R.string.str_New_person));

        dateFormatPattern = preferences.getString("SdfApp", "dd MMM yyyy");
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        shortDateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
        fullDateFormat = new SimpleDateFormat(dateFormatPattern, Locale.getDefault());

        // the user's date pattern without the year part
        yearlessPattern = dateFormatPattern.replaceFirst("\\,?\\s?-?y{2,4}-?", "");
        // Examples: "dd MMM yyyy" loses " yyyy" and becomes "dd MMM"; "yyyy-MM-dd" loses "yyyy-"
        // and becomes "MM-dd"; "EEE, dd MMM yyyy" first becomes "EEE, dd MMM" and then loses "EEE,
        // " to give "dd MMM".
        yearlessPattern = yearlessPattern.replaceFirst("--", "");
        yearlessPattern = yearlessPattern.replaceFirst("EEE,\\s", "");
        displayDateFormat = new SimpleDateFormat(yearlessPattern, Locale.getDefault());

        if (lookupKey != null) {

            this.actionBar.setTitle("  " + getString(R.string.str_Edit_person));

            // Edit mode opens both databases here; they stay open for the listeners and the save
            // methods until onBackPressed.
            contactsDbHelper = new ContactsDatabaseHelper(context, 4);
            eventsDbHelper = new EventsDbHelper(context, 1);
            contactsDb = contactsDbHelper.getWritableDatabase();
            eventsDb = eventsDbHelper.getWritableDatabase();

            // The source picks the table: "data" reads ContactsVID and each "soc_" source its own
            // friends table.
            if(sourceType.contentEquals("data"))
                tableName = "ContactsVID";
            if(sourceType.contentEquals("soc_vk"))
                tableName = "FriendsVK";
            if(sourceType.contentEquals("soc_ok"))
                tableName = "FriendsOK";
            if(sourceType.contentEquals("soc_fb"))
                tableName = "FriendsFB";
            if(sourceType.contentEquals("soc_mm"))
                tableName = "FriendsMM";

            // Columns by index: 0 ID, 1 FName, 2 NICK, 3 LName, 4 MName, 5 TELNOMBER, 6
            // EMAIL_ADDR, 7 PHOTO; the field loop below relies on this order.
            contactCursor = this.contactsDb.query(tableName, new String[]{"ID", "FName", "NICK", "LName", "MName", "TELNOMBER", "EMAIL_ADDR", "PHOTO"}, "LOOKUP =?", new String[]{lookupKey}, null, null, null);
            contactCursor.moveToFirst();

            photoFileName = contactCursor.getString(7);

            // A missing file clears photoFileName but still sets the view; a null name makes new
            // File(dir, null) throw NullPointerException, which lands in the catch and shows the
            // default image with the "+" marker.
            try {
                File filepath = new File(this.getFilesDir(), photoFileName);
                if(!filepath.exists())
                    photoFileName = null;

                this.avatarImage.setImageURI(Uri.fromFile(filepath));
                this.avatarImage.setTag("0");

                this.plusView.setBackgroundResource(R.drawable.refresh);

            } catch (Exception e) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    this.avatarImage.setImageDrawable(this.resources.getDrawable(R.drawable.unknoun));
                } else {
                    this.avatarImage.setImageDrawable(this.resources.getDrawable(R.drawable.unknoun, getTheme()));
                }
                this.avatarImage.setTag("0");

                this.plusView.setBackgroundResource(R.drawable.plus);
            }

            // The first stored event fills the fixed date and label views; the rest become rows in
            // the container.
            eventCursor = eventsDb.query("EventsDB", new String[]{"DATE", "LABEL", "EV_TYPE", "EV_ID"}, "LOOKUP = ?", new String[]{lookupKey}, null, null, null);
            eventCursor.moveToFirst();
            this.eventCount = eventCursor.getCount();
            String date = eventCursor.getString(0);

            try {
                // Stored dates of up to six characters are read as "MM-dd" and shown in the
                // yearless format, longer ones as "yyyy-MM-dd" in the full format; a date that
                // fails to parse is shown as stored.
                if (date.length() <= 6)
                    this.dateView.setText(this.displayDateFormat.format(
                            shortDateFormat.parse(date))
                    );
                else
                    this.dateView.setText(this.fullDateFormat.format(
                            isoDateFormat.parse(date))
                    );
            } catch (ParseException e) {
                this.dateView.setText(eventCursor.getString(0));
            }

            this.labelView.setText(eventCursor.getString(1));

            int eventType = eventCursor.getInt(2);
            eventTypes.add(eventType);

            // The tag keeps the stored date rather than the shown text, with the event type, label
            // and EV_ID, in the layout saveEntry reads.
            this.dateView.setTag(new String[]{this.entryLabels[0], date, String.valueOf(eventType), eventCursor.getString(1), eventCursor.getInt(3) + "" });

            // Events of social sources cannot be changed here, and their first name is not
            // editable.
            if (!this.sourceType.contains("soc")) {
                this.dateView.setOnClickListener(new EventPickerClickListener(this));
            } else {
                this.nameEditText.setFocusableInTouchMode(false);
            }

            this.nameEditText.setText(this.contactCursor.getString(1));

            while (eventCursor.moveToNext()) {

                ViewGroup entryView = (ViewGroup) inflater.inflate(R.layout.new_entry, null);

                TextView nameView = entryView.findViewById(R.id.entry_nam);
                TextView valueView = entryView.findViewById(R.id.entry_val);
                ImageView imageView = entryView.findViewById(R.id.del_image);
                imageView.setImageResource(R.drawable.ic_delete);

                nameView.setText(eventCursor.getString(1));

                date = eventCursor.getString(0);

                try {
                    if (date.length() <= 6)
                        valueView.setText(this.displayDateFormat.format(
                                shortDateFormat.parse(date))
                        );
                    else
                        valueView.setText(this.fullDateFormat.format(
                                isoDateFormat.parse(date))
                        );
                } catch (ParseException e) {
                    valueView.setText(eventCursor.getString(0));
                }

                eventType = eventCursor.getInt(2);
                eventTypes.add(eventType);

                // Event rows get the same five-element tag as the main event, so saveEntry and
                // RemoveEntryListener can find their EV_ID.
                entryView.setTag(new String[]{this.entryLabels[0], eventCursor.getString(0), String.valueOf(eventType),
                        eventCursor.getString(1), eventCursor.getInt(3) + "" });

                valueView.setOnClickListener(
                        new EventEditClickListener(
                                this,
                                entryView,
                                nameView,
                                valueView
                        )
                );

                // Event rows pass an empty label, so removing one adds nothing to the suggestions.
                imageView.setOnClickListener(
                        new RemoveEntryListener(
                                ""
                        )
                );
                this.entryContainer.addView(entryView);
            }

            // Cursor columns 2 to 6 map to label indexes 1 to 5; empty or null fields get no row,
            // and an error on one field skips only that field.
            for (int i = 2; i <= 6; i++) {
                try {
                    int labelIndex = i - 1;
                    String entryValue = contactCursor.getString(i);
                    if (entryValue != null && (!entryValue.contentEquals(""))) {

                        ViewGroup entryView = (ViewGroup) inflater.inflate(R.layout.new_entry, null);
                        TextView nameView = entryView.findViewById(R.id.entry_nam);
                        TextView valueView = entryView.findViewById(R.id.entry_val);
                        ImageView imageView = entryView.findViewById(R.id.del_image);
                        imageView.setImageResource(R.drawable.ic_delete);

                        valueView.setText(entryValue);
                        nameView.setText(entryLabels[labelIndex]);
                        this.suggestionAdapter.remove(entryLabels[labelIndex]);

                        valueView.setOnClickListener(new EditEntryListener(entryView, valueView, nameView, labelIndex));

                        // The third tag element is a type caption: the nickname label, the family
                        // name label for both name parts, and the platform's captions for a main
                        // phone and a home e-mail.
                        String mimetypeString = null;
                        switch (labelIndex){
                            case 1:
                                mimetypeString = entryLabels[1];
                                break;
                            case 2:
                            case 3:
                                mimetypeString = entryLabels[2];
                                break;
                            case 4:
                                mimetypeString = getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN));
                                break;
                            case 5:
                                mimetypeString = getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(ContactsContract.CommonDataKinds.Email.TYPE_HOME));
                                break;
                        }

                        entryView.setTag(new String[]{this.entryLabels[labelIndex], entryValue, mimetypeString});

                        final String auxiliaryLabel = entryLabels[labelIndex];

                        // Removing this row gives its label back to the suggestion list.
                        imageView.setOnClickListener(new RemoveEntryListener(auxiliaryLabel));

                        this.entryContainer.addView(entryView);
                    }
                } catch (Exception ignored) {
                }
            }

            contactCursor.close();
        }

        // This local "+" view is a different view from the plusView field; it is added last, which
        // the save loops rely on when they stop one child early.
        TextView plusView = new TextView(this);
        plusView.setGravity(Gravity.CENTER);
        plusView.setText("+");
        plusView.setTextSize(35);
        plusView.setOnClickListener(new AddEntryClickListener(this));

        entryContainer.addView(plusView);

        // Only a new person gets this handler on the date view; in edit mode it was set above, or
        // left unset for social sources.
        if (lookupKey == null)
            dateView.setOnClickListener(new SelectAccountClickListener(this));

        yesButton.setOnClickListener(new SaveClickListener(this));

        noButton.setOnClickListener(new CancelClickListener(this));

        // Saving to the phone's contacts is offered once WRITE_CONTACTS is granted;
        // onRequestPermissionsResult stores the answer under the permission's name.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            preferences.edit().putBoolean(Manifest.permission.WRITE_CONTACTS, true).apply();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, 1);

        // The avatar can be changed for a new person (sourceType null) and for non-social sources.
        if(sourceType == null || !sourceType.contains("soc"))
            avatarImage.setOnClickListener(new StoragePermissionClickListener(this));
    }
}
