package com.galnotec.vid_lite;

import android.view.View;
import android.widget.Toast;

import com.galnotec.vid_lite.billing.BillingManager;
import com.galnotec.vid_lite.billing.BillingPurchase;
import com.galnotec.vid_lite.billing.BillingResult;
import com.galnotec.vid_lite.billing.Inventory;

/**
 * The end of an expired purchase: once the store has taken it back, the product is listed again
 * as not bought and the list is shown.
 */
class PurchaseConsumedListener implements BillingManager.OnAcknowledgeFinishedListener {
    final BillingPurchaseListener owner;
    final Inventory inventory;
    final String productId;

    PurchaseConsumedListener(BillingPurchaseListener owner, Inventory inventory, String productId) {
        this.owner = owner;
        this.inventory = inventory;
        this.productId = productId;
    }

    @Override
    public void onAcknowledgeFinished(BillingPurchase purchase, BillingResult result) {
        BillingActivity activity = owner.activity;
        if (result.isFailure()) {
            Toast.makeText(activity.getBaseContext(), "Error consuming: " + result, Toast.LENGTH_SHORT).show();
        }
        inventory.erasePurchase(productId);
        owner.addProductRow(inventory, productId);
        activity.loaded = true;
        activity.progressContainer.setVisibility(View.GONE);
        ((View) activity.itemsContainer.getParent()).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.b_main_name).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.new_zodName).setVisibility(View.VISIBLE);
    }
}
