// Stand-in for Firebase Analytics: the analytics service cannot run here, so each event is written
// to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("Analytics", name + " " + params);
    }

    public static class Param {
        public static final String ITEM_NAME = "item_name";
        public static final String SUCCESS = "success";
    }
}
