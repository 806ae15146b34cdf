/*
 * Opens the app's site in a browser and then logs the menu event. The device model, OS release and
 * app version are passed as query parameters.
 */
package com.galnotec.vid_lite;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

// Site link click handler
class SiteClickListener implements View.OnClickListener {
    final ContactManager manager;
    final String appVersion;

    SiteClickListener(ContactManager manager, String versionName) {
        this.manager = manager;
        this.appVersion = versionName;
    }

    @Override
    public void onClick(View v) {
        // Open browser with App Site and info
        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
        String url = "http://site.example/?device="+ Build.MODEL +"&system="+
                Build.VERSION.RELEASE +"&version="+ appVersion;
        // Only spaces are escaped, as %20; for example, a model "A B" becomes A%20B.
        i.setData(Uri.parse(url.replace(" ", "%20")));

        manager.startActivity(i);

        new StatsTracker(manager.context).logEventWithParams("Main_menu", "site", null, null);
    }
}
