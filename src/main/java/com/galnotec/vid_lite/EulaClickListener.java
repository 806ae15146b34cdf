/*
 * Opens the privacy and EULA page in a browser and logs the menu event. The device model, OS
 * release and app version are passed as query parameters.
 */
package com.galnotec.vid_lite;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

// Privacy page click handler
class EulaClickListener implements View.OnClickListener {
    final ContactManager manager;
    final String appVersion;

    EulaClickListener(ContactManager manager, String vName) {
        this.manager = manager;
        this.appVersion = vName;
    }

    @Override
    public void onClick(View v) {
        // Open browser to view EULA and Privacy
        Intent i = new Intent(Intent.ACTION_VIEW);
        String url = "http://site.example/?page=confedantial&device="+ Build.MODEL +"&system="+
                Build.VERSION.RELEASE +"&version="+ appVersion;
        // Only spaces are escaped, as %20, because model names can contain them; no other
        // character is encoded.
        i.setData(Uri.parse(url.replace(" ", "%20")));

        new StatsTracker(manager.context).logEventWithParams("Main_menu", "eula", null, null);

        manager.startActivity(i);
    }
}
