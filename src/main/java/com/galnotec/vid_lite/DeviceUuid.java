/*
 * Keeps one random UUID per preferences store, creating and saving it the first time it is asked
 * for.
 */
package com.galnotec.vid_lite;

import android.content.SharedPreferences;

import java.util.UUID;

final class DeviceUuid {
    public static final byte[] encodedBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static String loadOrCreateUuid(SharedPreferences prefs) {
	String uuid = prefs.getString("UUID", "");
	// A missing entry triggers creation. apply() saves in the background while the new value is
	// returned at once.
	if (uuid.isEmpty()) {
	    uuid = UUID.randomUUID().toString();
	    prefs.edit().putString("UUID", uuid).apply();
	}
	return uuid;
    }
}
