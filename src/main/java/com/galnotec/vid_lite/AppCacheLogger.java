package com.galnotec.vid_lite;

import android.util.Log;
import android.webkit.ValueCallback;

import java.util.Map;

/**
 * Logs the web storage origins that WebActivity's pages have left.
 */
class AppCacheLogger implements ValueCallback<Map> {
    final WebActivity activity;

    AppCacheLogger(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Map origins) {
        Log.d("WebStorage", activity.socNet + ": " + (origins == null ? "{}" : origins.keySet()));
    }
}
