/*
 * Handles the loaded purchase inventory for the billing screen. A failed load shows a toast and
 * stops; otherwise the inventory is stored on the activity and each product id is turned into a
 * row of its item list. A "no_ads" purchase older than six months is reset in preferences,
 * acknowledged through PurchaseConsumedListener and gets no row. Every other product goes to
 * addProductRow, which puts unbought rows at the top with a CartCheckListener and bought rows at
 * the bottom. The list is shown only while the activity's loaded flag is still set.
 */
package com.galnotec.vid_lite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotec.vid_lite.billing.BillingManager;
import com.galnotec.vid_lite.billing.BillingResult;
import com.galnotec.vid_lite.billing.Inventory;

import java.util.Calendar;

class BillingPurchaseListener implements
		BillingManager.InventoryListener {

	final BillingActivity activity;

	BillingPurchaseListener(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInventoryLoaded(BillingResult reply,
									 Inventory inventory) {

		if (reply.isFailure()) {
			Toast.makeText(activity.getBaseContext(),
					"Inventory Problem : " + reply, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Stored before any row is built, because CartCheckListener reads product details from
		// this field when a box is ticked.
		activity.billingListener = inventory;

		for (String prodId : activity.productIds) {
			if ((inventory.hasPurchase(prodId))
					&& prodId.contentEquals("no_ads")) {
				// Calendar adds six calendar months and clamps the day to the length of the target
				// month, rather than adding a fixed number of days.
				Calendar c = Calendar.getInstance();
				long timeStamp = inventory.getPurchase(prodId)
						.getPurchaseTime();
				c.setTimeInMillis(timeStamp);
				c.add(Calendar.MONTH, 6);
				timeStamp = c.getTimeInMillis();
				long timeNow = System.currentTimeMillis();
				if (timeNow > timeStamp) {
					// Clearing the flag and the ad counter turns ads back on. Loaded is cleared so
					// the list stays hidden while the acknowledgement runs.
					activity.prefs.edit().putBoolean("no_ads", false)
							.commit();
					activity.prefs.edit()
							.putLong("ad_view", 0l).commit();
					activity.loaded = false;
					PurchaseConsumedListener mPurchaseConsumedListener = new PurchaseConsumedListener(
							this, inventory, prodId);
					activity.billingManager
							.acknowledgePurchase(inventory
											.getPurchase(
													"no_ads"),
									mPurchaseConsumedListener);
					// The expired product gets no row.
					continue;
				}
			}
			addProductRow(inventory, prodId);
		}
		// When an expiry has cleared loaded, the progress view stays up and the list remains
		// hidden.
		if (activity.loaded) {
			activity.progressContainer.setVisibility(View.GONE);
			((View) activity.itemsContainer.getParent())
					.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.b_main_name).setVisibility(
					View.VISIBLE);
			activity.findViewById(R.id.new_zodName).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * Adds a row for the given product to the billing item list.
	 */
	void addProductRow(final Inventory inventory,
								   final String prodId) {
		// Products without store details are skipped and get no row.
		if (inventory
				.getProductDetails(prodId) != null) {
			final ViewGroup bItem = (ViewGroup) LayoutInflater
					.from(activity.context).inflate(
							R.layout.bill_item, null);
			// CartCheckListener reads this product id tag to find the product of a ticked row.
			bItem.setTag(prodId);
			TextView productText = ((TextView) bItem
					.findViewById(R.id.b_item_name));
			String prodName = inventory
					.getProductDetails(
							prodId)
					.getTitle();
			// The title is cut before the bracket, dropping the character before it as well, e.g.
			// "No ads (App)" becomes "No ads".
			int rbIdx = prodName.indexOf("(");
			if (rbIdx != -1) {
				prodName = prodName.substring(0, rbIdx - 1);
			}
			productText.setText(prodName);
			((TextView) bItem
					.findViewById(R.id.b_item_descr))
					.setText(inventory
							.getProductDetails(
									prodId)
							.getDescription());
			final TextView bPrice = ((TextView) bItem
					.findViewById(R.id.b_item_price));
			bPrice
					.setText(inventory
							.getProductDetails(
									prodId)
							.getPrice());
			final CheckBox mark = (CheckBox) bItem
					.findViewById(R.id.b_item_check);
			if (inventory.hasPurchase(prodId)) {
				// The purchase flag is written before the p_show check, so a bought product still
				// counts as bought when its row is hidden.
				activity.prefs.edit()
						.putBoolean(
								prodId,
								true)
						.commit();
				if (!activity.prefs
						.getBoolean(
								"p_show",
								true)) {
					return;
				}
				bPrice
						.setTextScaleX(1.25f);
				bPrice
						.setText(R.string.str_bought);
				if (prodId.contentEquals("no_ads")) {
					activity.showValidUntil(
							inventory
									.getPurchase(
											prodId), mark);
				}
				// The checkbox is removed only after showValidUntil has received it. Bought rows
				// therefore have no box, and CartCheckListener's null check passes over them.
				bItem.removeView(mark);
				activity.applyThemeTextColor(
						bItem,
						android.R.attr.textColorHint);
				// Bought rows are appended at the end, while unbought rows go in at index 0, above
				// them.
				activity.itemsContainer.addView(bItem,
						activity.itemsContainer
								.getChildCount());

			} else {
				activity.prefs
						.edit()
						.putBoolean(prodId,
								false)
						.commit();
				mark
						.setOnCheckedChangeListener(new CartCheckListener(this));
				activity.itemsContainer.addView(bItem,
						0);
			}
		}
	}
}
