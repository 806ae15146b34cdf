/*
 * Installs MultiDex in attachBaseContext, before other app code runs, so classes split across
 * several dex files can load.
 */
package com.galnotec.vid_lite;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class App extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
