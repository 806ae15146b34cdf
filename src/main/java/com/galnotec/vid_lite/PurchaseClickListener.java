package com.galnotec.vid_lite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * The OK button of the billing screen: buys the checked product.
 */
class PurchaseClickListener implements View.OnClickListener {
    final BillingActivity activity;

    PurchaseClickListener(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < activity.itemsContainer.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) activity.itemsContainer.getChildAt(i);
            CheckBox mark = row.findViewById(R.id.b_item_check);
            if (mark != null && mark.isChecked()) {
                activity.billingManager.launchPurchaseFlow((String) row.getTag(), new PurchaseListener(this));
            }
        }
    }
}
