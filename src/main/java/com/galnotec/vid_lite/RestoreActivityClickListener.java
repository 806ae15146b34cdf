/*
 * Forwards every click to the held RestoreActivity's pickFolder, whichever view was clicked.
 */
package com.galnotec.vid_lite;

import android.view.View;

class RestoreActivityClickListener implements View.OnClickListener {

    final RestoreActivity activity;

    RestoreActivityClickListener(RestoreActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.pickFolder();
    }
}
