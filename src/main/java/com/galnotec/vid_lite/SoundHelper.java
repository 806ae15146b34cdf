package com.galnotec.vid_lite;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * Describes a picked sound.
 */
class SoundHelper {

    /**
     * {the Uri to play, its display name}, or null when the sound cannot be read.
     */
    static String[] getSoundInfo(Context context, Uri uri) {
        Cursor cursor = uri == null ? null : context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor == null) return null;
        String[] info = cursor.moveToFirst() ? new String[]{uri.toString(), cursor.getString(0)} : null;
        cursor.close();
        return info;
    }
}
