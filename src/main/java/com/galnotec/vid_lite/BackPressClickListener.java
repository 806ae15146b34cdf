/*
 * Hands a click on a view to the billing activity's back handling, so that view acts like the
 * system back button.
 */
package com.galnotec.vid_lite;

import android.view.View;

class BackPressClickListener implements View.OnClickListener {

    final BillingActivity activity;

    BackPressClickListener(BillingActivity billingActivity) {
        activity = billingActivity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
