package com.galnotec.vid_lite;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

/**
 * Loads the people's photos and reads the address book for them. Address-book entries (sources
 * containing "cont") are found by contact id; the app's own and the networks' tables by LOOKUP,
 * where PHOTO names a file in the app's files folder. The lookupKey arguments of the queries are
 * what the callers have at hand; the contact id alone selects the rows.
 */
class AvatarLoader {

    private final Context context;

    AvatarLoader(Context context) {
        this.context = context;
    }

    /**
     * True when the address book may be read.
     */
    boolean isReady() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The photo of one person, or the "unknown" image. An address-book contact without a photo
     * falls back to the photo of a network it was merged with; union lists those networks, as
     * "FBVK".
     */
    Bitmap loadPhoto(String from, String key, String union) {
        Bitmap photo = null;
        if (!from.contains("cont")) {
            photo = tablePhoto(from, key);
        } else if (isReady()) {
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(key)));
            if (input != null) photo = BitmapFactory.decodeStream(input);
        }
        for (int i = 0; photo == null && from.contains("cont") && union != null && i + 2 <= union.length(); i += 2) {
            photo = tablePhoto("soc_" + union.substring(i, i + 2).toLowerCase(Locale.ROOT), key);
        }
        return photo != null ? photo : BitmapFactory.decodeResource(context.getResources(), R.drawable.unknoun);
    }

    private Bitmap tablePhoto(String from, String lookup) {
        String table = ContactsExporter.tableFor(from);
        if (table.isEmpty()) return null;
        ContactsDatabaseHelper helper = new ContactsDatabaseHelper(context, 4);
        Cursor cursor = helper.getReadableDatabase().query(table,
                new String[]{"PHOTO"}, "LOOKUP = ?", new String[]{lookup}, null, null, null);
        String file = cursor.moveToFirst() ? cursor.getString(0) : null;
        helper.close();
        if (file == null || file.isEmpty()) return null;
        return BitmapFactory.decodeFile(new File(context.getFilesDir(), file).getPath());
    }

    /**
     * Every event of the address book, grouped by contact: contact id, lookup key, display name,
     * then the event's start date, type and label.
     */
    Cursor queryEvents() {
        return context.getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.CONTACT_ID, Data.LOOKUP_KEY, Data.DISPLAY_NAME, Event.START_DATE, Event.TYPE, Event.LABEL},
                Data.MIMETYPE + " = ?", new String[]{Event.CONTENT_ITEM_TYPE}, Data.CONTACT_ID);
    }

    /**
     * The contact's nickname in column 0.
     */
    Cursor queryNickname(long contactId, String lookupKey) {
        return queryData(contactId, Nickname.CONTENT_ITEM_TYPE, new String[]{Nickname.NAME});
    }

    /**
     * The parts of the contact's name.
     */
    Cursor queryStructuredName(long contactId, String lookupKey) {
        return queryData(contactId, StructuredName.CONTENT_ITEM_TYPE, new String[]{StructuredName.PREFIX,
                StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME, StructuredName.FAMILY_NAME, StructuredName.SUFFIX});
    }

    /**
     * The contact's display name in column 0.
     */
    Cursor queryContact(long contactId, String lookupKey) {
        return context.getContentResolver().query(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
    }

    private Cursor queryData(long contactId, String mimeType, String[] columns) {
        return context.getContentResolver().query(Data.CONTENT_URI, columns,
                Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{String.valueOf(contactId), mimeType}, null);
    }
}
