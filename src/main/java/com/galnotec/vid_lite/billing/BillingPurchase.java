package com.galnotec.vid_lite.billing;

/**
 * An owned product.
 */
public class BillingPurchase {
    private final String sku;
    private final long purchaseTime;

    BillingPurchase(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
