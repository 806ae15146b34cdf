/*
 * Reacts to the end of billing setup. A failed result shows a short toast naming the result and
 * finishes the activity, and in either case the activity is then asked to load its products.
 */
package com.galnotec.vid_lite;

import android.widget.Toast;

import com.galnotec.vid_lite.billing.BillingManager.OnSetupFinishedListener;
import com.galnotec.vid_lite.billing.BillingResult;

class BillingSetupListener implements OnSetupFinishedListener {

    final BillingActivity activity;

    BillingSetupListener(BillingActivity billingActivity) {
        activity = billingActivity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Toast.makeText(activity.getBaseContext(),
                "Problem setting up In-app Billing: " + result, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
        activity.loadProducts();
    }
}
