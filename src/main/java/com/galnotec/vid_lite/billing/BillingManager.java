package com.galnotec.vid_lite.billing;

import com.android.vending.billing.Store;

import java.util.List;

/**
 * Talks to the store: setup, the inventory of the app's products, purchases and acknowledging
 * (ending) a purchase. Each answer goes to a listener.
 */
public class BillingManager {

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryLoaded(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    public interface OnAcknowledgeFinishedListener {
        void onAcknowledgeFinished(BillingPurchase purchase, BillingResult result);
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(Store.OK, "Setup successful."));
    }

    public void queryInventory(List<String> skus, InventoryListener listener) {
        Inventory inventory = new Inventory();
        for (String sku : skus) {
            String[] entry = Store.details(sku);
            Long time = Store.purchaseTime(sku);
            if (time != null) inventory.purchases.put(sku, new BillingPurchase(sku, time));
            if (entry != null) inventory.products.put(sku, new ProductDetails(entry, time == null ? "" : sku + "." + time));
        }
        listener.onInventoryLoaded(new BillingResult(Store.OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(String sku, OnPurchaseFinishedListener listener) {
        int code = Store.buy(sku);
        Long time = Store.purchaseTime(sku);
        listener.onPurchaseFinished(new BillingResult(code, code == Store.OK ? "Success" : "User canceled."),
                code == Store.OK && time != null ? new BillingPurchase(sku, time) : null);
    }

    public void acknowledgePurchase(BillingPurchase purchase, OnAcknowledgeFinishedListener listener) {
        int code = Store.consume(purchase.getSku());
        listener.onAcknowledgeFinished(purchase, new BillingResult(code, code == Store.OK ? "Successful consume of sku " + purchase.getSku() : "Item not owned."));
    }
}
