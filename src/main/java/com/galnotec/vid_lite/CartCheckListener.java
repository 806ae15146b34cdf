/*
 * Reacts to ticking a product row in the billing list. It logs an add_to_cart or remove_from_cart
 * analytics event with the product's id, title, currency and price. It then makes the tick
 * exclusive by clearing and greying the boxes of the other rows, or re-enables them when the tick
 * is removed. The row tag set by BillingPurchaseListener supplies the product id.
 */
package com.galnotec.vid_lite;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galnotec.vid_lite.billing.ProductDetails;

class CartCheckListener implements
		CompoundButton.OnCheckedChangeListener {

	final BillingPurchaseListener owner;

	CartCheckListener(BillingPurchaseListener listener) {
		owner = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		final ViewGroup bItemT = (ViewGroup) buttonView.getParent();
		// The row tag is the product id, and its details come from the inventory that
		// BillingPurchaseListener stored on the activity.
		ProductDetails details = owner.activity.billingListener
				.getProductDetails((String) bItemT.getTag());

		if (isChecked) {
			Bundle params = new Bundle();
			// Both value and price are the price in micros divided by one million, e.g. 1990000
			// becomes 1.99.
			params.putLong("quantity", 1);
			params.putString("item_id", (String) bItemT.getTag());
			params.putString("item_name", details.getTitle());
			// Log Analytics
			params.putDouble("value",
					details.getPriceMicros() / (double) (1000 * 1000));
			params.putString("currency", details.getCurrencyCode());
			params.putDouble("price",
					details.getPriceMicros() / (double) (1000 * 1000));
			new StatsTracker(owner.activity.context).logEvent(
					"add_to_cart", params);
		} else {
			Bundle params = new Bundle();
			params.putLong("quantity", 1);
			params.putString("item_id", (String) bItemT.getTag());
			params.putString("item_name", details.getTitle());
			// Log Analytics
			params.putDouble("value",
					details.getPriceMicros() / (double) (1000 * 1000));
			params.putString("currency", details.getCurrencyCode());
			params.putDouble("price",
					details.getPriceMicros() / (double) (1000 * 1000));
			new StatsTracker(owner.activity.context).logEvent(
					"remove_from_cart", params);
		}
		for (int j = 0; j < owner.activity.itemsContainer
				.getChildCount(); j++) {
			final ViewGroup bItem = (ViewGroup) owner.activity.itemsContainer
					.getChildAt(j);
			if (!bItem.equals(bItemT)) {
				final CheckBox mark = (CheckBox) bItem
						.findViewById(R.id.b_item_check);
				// Bought rows had their checkbox removed, so they are left unchanged here.
				if (mark != null) {
					if (mark.isChecked()) {
						mark.setChecked(false);
					}
					// While one box is ticked, the others can't be clicked, which keeps at most
					// one product selected.
					if (isChecked) {
						owner.activity.applyThemeTextColor(bItem,
								android.R.attr.textColorHint);
						mark.setClickable(false);
					} else {
						owner.activity.applyThemeTextColor(bItem,
								android.R.attr.textColorPrimary);
						mark.setClickable(true);
					}
				}
			}
		}
		// OK follows the ticked box, also when no other row is left to pick.
		owner.activity.okButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}
}
