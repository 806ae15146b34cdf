/*
 * Handles the end of a purchase flow started from a PurchaseClickListener. A failure shows a toast
 * naming the result. A success logs a purchase event with transaction id, SKU, currency and price,
 * stores true under the SKU in prefs, and repaints the item list. The bought row is labelled as
 * bought, loses its check box and is dimmed to the hint color. Every other row gets a clickable
 * check box again and the primary text color.
 */
package com.galnotec.vid_lite;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotec.vid_lite.billing.BillingManager.OnPurchaseFinishedListener;
import com.galnotec.vid_lite.billing.BillingPurchase;
import com.galnotec.vid_lite.billing.BillingResult;
import com.galnotec.vid_lite.billing.ProductDetails;

class PurchaseListener implements OnPurchaseFinishedListener {
    final PurchaseClickListener host;

    PurchaseListener(PurchaseClickListener clickListener) {
        host = clickListener;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {

        if (result.isFailure())
            Toast.makeText(host.activity.getBaseContext(), "Error purchasing: " + result, Toast.LENGTH_SHORT).show();
        else {
            /* track the purchase */
            ProductDetails product = host.activity.billingListener.getProductDetails(purchase.getSku());
            // Product details are looked up by the purchased SKU in the activity's billing
            // listener.
            Bundle params = new Bundle();
            params.putString("transaction_id", product.getTransactionId());
            params.putString("item_id", purchase.getSku());
            params.putString("currency", product.getCurrency());
            try {
                // A price string such as "1.99" gives 1.99, and one that does not parse leaves
                // "value" out of the event.
                params.putDouble("value", Double.valueOf(product.getPrice()));
            } catch (NumberFormatException e) {
            }
            // The stored flag is keyed by the SKU itself, so buying "no_ads" sets the boolean
            // "no_ads" to true.
            new StatsTracker(host.activity.context).logEvent("ecommerce_purchase", params);
            // store the event too
            host.activity.prefs.edit().putBoolean(purchase.getSku(), true).apply();

            // mark the newly-bought item and refresh all other items
            for (int i = 0; i < host.activity.itemsContainer.getChildCount(); i++) {
                ViewGroup current = (ViewGroup) host.activity.itemsContainer.getChildAt(i);
                // Rows are matched by their tag, which must be the item's SKU as a String.
                if (purchase.getSku().contentEquals((String) current.getTag())) {
                    ((TextView) current.findViewById(R.id.b_item_price)).setTextScaleX(1.25f);
                    ((TextView) current.findViewById(R.id.b_item_price)).setText(R.string.str_bought);
                    // showValidUntil runs before the check box is removed, because it is handed
                    // that box.
                    if (purchase.getSku().contentEquals("no_ads"))
                        host.activity.showValidUntil(purchase, current.findViewById(R.id.b_item_check));
                    // remove the currently-checked mark (cause it's fixed now!)
                    current.removeView(current.findViewById(R.id.b_item_check));
                    // repaint the item
                    host.activity.applyThemeTextColor(current, android.R.attr.textColorHint);
                } else {
                    // Re-enabling clicks lets the other items be chosen again now that this flow
                    // has ended.
                    CheckBox itemCheckBox = current.findViewById(R.id.b_item_check);
                    // the item may have no check-mark
                    if (itemCheckBox != null) itemCheckBox.setClickable(true);

                    // repaint the item
                    host.activity.applyThemeTextColor(current, android.R.attr.textColorPrimary);
                }
            }
        }
    }
}
